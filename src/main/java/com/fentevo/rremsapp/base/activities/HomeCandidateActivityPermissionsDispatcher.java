/*
 * Guards browseImage behind READ_EXTERNAL_STORAGE. If the permission is held it calls straight
 * through. If a rationale is due it hands the activity a request object to proceed or cancel.
 * Otherwise it asks the system. The system's answer comes back through onRequestPermissionsResult
 * and either continues or reports a denial.
 */
package com.fentevo.rremsapp.base.activities;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeCandidateActivityPermissionsDispatcher {
  /**
   * The request code sent to requestPermissions must match the one switched on in
   * onRequestPermissionsResult.
   */
  private static final int REQUEST_BROWSEIMAGE = 5;

  private static final String[] PERMISSION_BROWSEIMAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

  private HomeCandidateActivityPermissionsDispatcher() {
  }

  static void browseImageWithPermissionCheck(HomeCandidateActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BROWSEIMAGE)) {
      target.browseImage();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
        target.showRationaleForCamera(new HomeCandidateActivityBrowseImagePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
      }
    }
  }

  static void onRequestPermissionsResult(HomeCandidateActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_BROWSEIMAGE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.browseImage();
        } else {
          // After a denial, no rationale being due is taken to mean "never ask again", so the
          // settings dialog is shown instead of the toast.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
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

  /**
   * Holds the activity only weakly, so a pending rationale dialog does not keep it alive; if it is
   * gone, proceed and cancel do nothing.
   */
  private static final class HomeCandidateActivityBrowseImagePermissionRequest implements PermissionRequest {
    private final WeakReference<HomeCandidateActivity> weakTarget;

    private HomeCandidateActivityBrowseImagePermissionRequest(HomeCandidateActivity target) {
      this.weakTarget = new WeakReference<HomeCandidateActivity>(target);
    }

    @Override
    public void proceed() {
      HomeCandidateActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
    }

    @Override
    public void cancel() {
      HomeCandidateActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
