/*
 * Runs getMobileData only once both location permissions are granted.
 * getMobileDataWithPermissionCheck calls it at once when they are held; otherwise it stores a
 * pending request in a static field and shows either the activity's rationale dialog or the system
 * prompt. onRequestPermissionsResult, called by the activity, then grants the pending call or
 * picks a denial handler, and clears the field. The pending request holds the activity only
 * weakly, so its callbacks do nothing once the activity is gone.
 */
package com.fentevo.rremsapp.base.activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashScreenActivityPermissionsDispatcher {
  /**
   * Request code that ties the system result back to this request; onRequestPermissionsResult
   * ignores any other code.
   */
  private static final int REQUEST_GETMOBILEDATA = 15;

  private static final String[] PERMISSION_GETMOBILEDATA = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  /**
   * Holds at most one pending call; each new check replaces it, and every matching result clears
   * it.
   */
  private static GrantableRequest PENDING_GETMOBILEDATA;

  private SplashScreenActivityPermissionsDispatcher() {
  }

  static void getMobileDataWithPermissionCheck(SplashScreenActivity target, boolean forceDelete) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETMOBILEDATA)) {
      target.getMobileData(forceDelete);
    } else {
      PENDING_GETMOBILEDATA = new SplashScreenActivityGetMobileDataPermissionRequest(target, forceDelete);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETMOBILEDATA)) {
        target.showRationaleForLocation(PENDING_GETMOBILEDATA);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETMOBILEDATA, REQUEST_GETMOBILEDATA);
      }
    }
  }

  static void onRequestPermissionsResult(SplashScreenActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETMOBILEDATA:
        // True only when every entry in grantResults is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_GETMOBILEDATA != null) {
            PENDING_GETMOBILEDATA.grant();
          }
        } else  {
          // A denial after which the system no longer offers a rationale is treated as "never ask
          // again" and leads to the settings dialog; otherwise only the denial toast is shown.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETMOBILEDATA)) {
            target.showNeverAskForLocation();
          } else {
            target.showDeniedForLocation();
          }
        }
        PENDING_GETMOBILEDATA = null;
        break;
      default:
        break;
    }
  }

  private static final class SplashScreenActivityGetMobileDataPermissionRequest implements GrantableRequest {
    private final WeakReference<SplashScreenActivity> weakTarget;

    private final boolean forceDelete;

    private SplashScreenActivityGetMobileDataPermissionRequest(SplashScreenActivity target, boolean forceDelete) {
      this.weakTarget = new WeakReference<>(target);
      this.forceDelete = forceDelete;
    }

    @Override
    public void proceed() {
      SplashScreenActivity target = weakTarget.get();
      // The activity may already have been collected, and then the request does nothing.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETMOBILEDATA, REQUEST_GETMOBILEDATA);
    }

    @Override
    public void cancel() {
      SplashScreenActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }

    @Override
    public void grant() {
      SplashScreenActivity target = weakTarget.get();
      if (target == null) return;
      // Runs the data load with the forceDelete value captured when the check was made.
      target.getMobileData(forceDelete);
    }
  }
}
