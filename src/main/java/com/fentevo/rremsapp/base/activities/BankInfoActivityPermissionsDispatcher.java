/*
 * Runs BankInfoActivity's image capture only once the camera and external-storage permissions are
 * held. The check method captures at once if both are held, or else requests them with code 3. The
 * result method, fed by the activity's permission callback, captures on a grant or picks one of
 * two denial messages.
 */
package com.fentevo.rremsapp.base.activities;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BankInfoActivityPermissionsDispatcher {
  private static final int REQUEST_CAPTUREIMAGE = 3;

  private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{ "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" };

  private BankInfoActivityPermissionsDispatcher() {
  }

  static void captureImageWithPermissionCheck(BankInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
      target.captureImage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
    }
  }

  static void onRequestPermissionsResult(BankInfoActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAPTUREIMAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.captureImage();
      } else {
        // After a denial, having no rationale to show is taken to mean the prompt will not appear
        // again, so the never-ask message is used.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
      }
      break;
      default:
      break;
    }
  }
}
