/*
 * Checks runtime permissions before UploadResumeActivity's camera and gallery actions and routes
 * each outcome to the activity's handlers. Each WithPermissionCheck method calls the action at
 * once when the permissions are already held. Otherwise it shows the activity's rationale dialog
 * with a PermissionRequest, or asks the system directly. The system's answer comes back through
 * the activity's onRequestPermissionsResult into onRequestPermissionsResult here, which uses the
 * request code to tell the two flows apart.
 */
package com.fentevo.rremsapp.base.activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UploadResumeActivityPermissionsDispatcher {
    /**
     * Codes for permission prompts only, so they do not collide with the activity's
     * startActivityForResult codes 100 and 101. They must differ from each other so that
     * onRequestPermissionsResult can tell the two flows apart.
     */
    private static final int REQUEST_BROWSEPICFROMGALLERY = 16;

    private static final int REQUEST_TAKEPICFROMCAMERA = 17;

    private static final String[] PERMISSION_BROWSEPICFROMGALLERY = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_TAKEPICFROMCAMERA = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private UploadResumeActivityPermissionsDispatcher() {
    }

    static void takePicFromCameraWithPermissionCheck(UploadResumeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPICFROMCAMERA)) {
            target.takePicFromCamera();
        } else {
            // The rationale path asks for nothing yet; the request is made only if the user
            // chooses to proceed in the dialog.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TAKEPICFROMCAMERA)) {
                target.showRationaleForCamera(new UploadResumeActivityTakePicFromCameraPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_TAKEPICFROMCAMERA, REQUEST_TAKEPICFROMCAMERA);
            }
        }
    }

    static void browsePicFromGalleryWithPermissionCheck(UploadResumeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BROWSEPICFROMGALLERY)) {
            target.browsePicFromGallery();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEPICFROMGALLERY)) {
                target.showRationaleForStorage(new UploadResumeActivityBrowsePicFromGalleryPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_BROWSEPICFROMGALLERY, REQUEST_BROWSEPICFROMGALLERY);
            }
        }
    }

    static void onRequestPermissionsResult(UploadResumeActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BROWSEPICFROMGALLERY:
                // Granted: run the action that was waiting for the permission.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.browsePicFromGallery();
                } else {
                    // A denial with no rationale due means the system will not prompt again, so
                    // the activity points the user to Settings; otherwise it shows a plain denial
                    // message.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEPICFROMGALLERY)) {
                        target.showNeverAskForStorage();
                    } else {
                        target.showDeniedForStorage();
                    }
                }
                break;
            case REQUEST_TAKEPICFROMCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePicFromCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TAKEPICFROMCAMERA)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            // Codes from other permission requests are ignored.
            default:
                break;
        }
    }

    /**
     * Handed to the activity's storage rationale dialog: proceed asks the system again and cancel
     * reports a denial.
     */
    private static final class UploadResumeActivityBrowsePicFromGalleryPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a dialog left open does not keep a finished activity alive; once it
         * has been collected, both calls do nothing.
         */
        private final WeakReference<UploadResumeActivity> weakTarget;

        private UploadResumeActivityBrowsePicFromGalleryPermissionRequest(UploadResumeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_BROWSEPICFROMGALLERY, REQUEST_BROWSEPICFROMGALLERY);
        }

        @Override
        public void cancel() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }

    /**
     * Camera counterpart of the class above, asking for storage and camera together and reporting
     * refusals through showDeniedForCamera.
     */
    private static final class UploadResumeActivityTakePicFromCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<UploadResumeActivity> weakTarget;

        private UploadResumeActivityTakePicFromCameraPermissionRequest(UploadResumeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPICFROMCAMERA, REQUEST_TAKEPICFROMCAMERA);
        }

        @Override
        public void cancel() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
