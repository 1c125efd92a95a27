/*
 * Gates DocumentInfoActivity's image capture behind camera and external-storage permissions:
 * capture runs at once when both are held, otherwise permissions are requested and the result
 * callback runs capture only if all were granted.
 */
package com.fentevo.rremsapp.base.activities;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DocumentInfoActivityPermissionsDispatcher {
  private static final int REQUEST_CAPTUREIMAGE = 4;

  private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{ "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" };

  private DocumentInfoActivityPermissionsDispatcher() {
  }

  static void captureImageWithPermissionCheck(DocumentInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
      target.captureImage();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
    }
  }

  static void onRequestPermissionsResult(DocumentInfoActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      // The request code links this result to the capture request; other codes are ignored.
      case REQUEST_CAPTUREIMAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.captureImage();
      }
      break;
      default:
      break;
    }
  }
}
