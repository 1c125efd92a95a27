/*
 * Gates three HomeEmpolyeeActivity actions behind runtime permissions. Each *WithPermissionCheck
 * method runs the action at once when every listed permission is already held. Otherwise it either
 * hands the activity a rationale request or asks the system directly. The activity must forward
 * its permission results to onRequestPermissionsResult, which matches the request code and then
 * runs the action or a denial callback. The start-activity path keeps its deferred navigation in a
 * static pending field until that result arrives.
 */
package com.fentevo.rremsapp.base.activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeEmpolyeeActivityPermissionsDispatcher {
    /**
     * Only one pending navigation is held at a time; a second call before the result arrives
     * replaces the first target class.
     */
    private static GrantableRequest PENDING_STARTACTIVITY;

    /**
     * The request codes must differ from each other so onRequestPermissionsResult can tell which
     * action a result belongs to.
     */
    private static final int REQUEST_ATTENDANCECHECKPERMISSION = 6;

    private static final int REQUEST_BROWSEIMAGE = 7;

    private static final int REQUEST_STARTACTIVITY = 8;

    /**
     * hasSelfPermissions requires all entries, so both location permissions must be granted before
     * attendanceCheckPermission runs.
     */
    private static final String[] PERMISSION_ATTENDANCECHECKPERMISSION = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private static final String[] PERMISSION_BROWSEIMAGE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_STARTACTIVITY = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private HomeEmpolyeeActivityPermissionsDispatcher() {
    }

    /**
     * Unlike the other two paths there is no rationale step here; a missing permission goes
     * straight to the system dialog.
     */
    static void startActivityWithPermissionCheck(HomeEmpolyeeActivity target, Class<?> nextActivity) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTACTIVITY)) {
            target.startActivity(nextActivity);
        } else {
            // Stored before requesting because the grant arrives later, through
            // onRequestPermissionsResult with code 8.
            PENDING_STARTACTIVITY = new HomeEmpolyeeActivityStartActivityPermissionRequest(target, nextActivity);
            ActivityCompat.requestPermissions(target, PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
        }
    }

    static void browseImageWithPermissionCheck(HomeEmpolyeeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BROWSEIMAGE)) {
            target.browseImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
            target.showRationaleForStorage(new HomeEmpolyeeActivityBrowseImagePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
        }
    }

    static void attendanceCheckPermissionWithPermissionCheck(HomeEmpolyeeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ATTENDANCECHECKPERMISSION)) {
            target.attendanceCheckPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ATTENDANCECHECKPERMISSION)) {
            target.showRationaleForLocation(new HomeEmpolyeeActivityAttendanceCheckPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ATTENDANCECHECKPERMISSION, REQUEST_ATTENDANCECHECKPERMISSION);
        }
    }

    /**
     * grantResults counts as granted only when every entry is granted.
     */
    static void onRequestPermissionsResult(HomeEmpolyeeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ATTENDANCECHECKPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.attendanceCheckPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ATTENDANCECHECKPERMISSION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;

            case REQUEST_BROWSEIMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.browseImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
                break;

            case REQUEST_STARTACTIVITY:
                // A denial on this path has no callback. The pending request is cleared in both
                // outcomes, so a later unrelated result cannot replay an old navigation.
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_STARTACTIVITY != null)
                    PENDING_STARTACTIVITY.grant();
                PENDING_STARTACTIVITY = null;
                break;

            default:
                break;
        }
    }

    /**
     * Passed to showRationaleForLocation: proceed re-asks for location, cancel reports it as
     * denied.
     */
    private static final class HomeEmpolyeeActivityAttendanceCheckPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<HomeEmpolyeeActivity> weakTarget;

        private HomeEmpolyeeActivityAttendanceCheckPermissionPermissionRequest(HomeEmpolyeeActivity target) {
            this.weakTarget = new WeakReference<HomeEmpolyeeActivity>(target);
        }

        @Override
        public void proceed() {
            HomeEmpolyeeActivity target = weakTarget.get();
            // The activity is held weakly and may be gone by the time the user answers the
            // rationale; in that case nothing happens.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_ATTENDANCECHECKPERMISSION, REQUEST_ATTENDANCECHECKPERMISSION);
        }

        @Override
        public void cancel() {
            HomeEmpolyeeActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }

    private static final class HomeEmpolyeeActivityBrowseImagePermissionRequest implements PermissionRequest {
        private final WeakReference<HomeEmpolyeeActivity> weakTarget;

        private HomeEmpolyeeActivityBrowseImagePermissionRequest(HomeEmpolyeeActivity target) {
            this.weakTarget = new WeakReference<HomeEmpolyeeActivity>(target);
        }

        @Override
        public void proceed() {
            HomeEmpolyeeActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
        }

        @Override
        public void cancel() {
            HomeEmpolyeeActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * Also implements grant so the result handler can run the deferred navigation with the class
     * saved at request time.
     */
    private static final class HomeEmpolyeeActivityStartActivityPermissionRequest implements GrantableRequest {
        private final WeakReference<HomeEmpolyeeActivity> weakTarget;

        private final Class<?> nextActivity;

        private HomeEmpolyeeActivityStartActivityPermissionRequest(HomeEmpolyeeActivity target, Class<?> nextActivity) {
            this.weakTarget = new WeakReference<HomeEmpolyeeActivity>(target);
            this.nextActivity = nextActivity;
        }

        @Override
        public void proceed() {
            HomeEmpolyeeActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            HomeEmpolyeeActivity target = weakTarget.get();
            if (target == null) return;
            // Uses the same startActivity(Class) overload that the already-granted branch calls
            // directly.
            target.startActivity(nextActivity);
        }
    }
}
