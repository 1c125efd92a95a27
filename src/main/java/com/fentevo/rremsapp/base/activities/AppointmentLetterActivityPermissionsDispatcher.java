/*
 * Guards three actions of AppointmentLetterActivity behind the external-storage write permission.
 * Each check method runs its action at once if the permission is already held. Otherwise it either
 * passes a request object to the activity's rationale callback or asks the system directly with a
 * fixed request code. The activity must forward the system's answer to onRequestPermissionsResult,
 * which picks the action by request code and then runs it or reports the denial. Pending calls
 * with arguments wait in static fields, which are shared by every activity instance and cleared
 * once a result is handled.
 */
package com.fentevo.rremsapp.base.activities;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.fentevo.rremsapp.base.models.PDFInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AppointmentLetterActivityPermissionsDispatcher {

  /**
   * Request codes 0 to 2 tell the three actions apart when the result comes back, so they must
   * stay distinct from each other.
   */
  private static final int REQUEST_PDFREADEROFFERLETTER = 0;

  private static final int REQUEST_DELETEOFFERPDFWITHPERMISSION = 1;

  private static final int REQUEST_GETDOWNLOADURL = 2;

  private static final String[] PERMISSION_PDFREADEROFFERLETTER = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Keeps the last PDF reader call, with its context, until the result arrives. Because the field
   * is static, a newer check overwrites an older one, and only the latest call runs on grant.
   */
  private static GrantableRequest PENDING_PDFREADEROFFERLETTER;

  private static final String[] PERMISSION_DELETEOFFERPDFWITHPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static GrantableRequest PENDING_DELETEOFFERPDFWITHPERMISSION;

  private static final String[] PERMISSION_GETDOWNLOADURL = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  private AppointmentLetterActivityPermissionsDispatcher() {
  }

  /**
   * No pending request is stored here because getDownloadURL takes no arguments; on grant, the
   * result handler calls it directly.
   */
  static void getDownloadURLWithPermissionCheck(AppointmentLetterActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETDOWNLOADURL)) {
      target.getDownloadURL();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
        // The request object goes to the activity, whose rationale UI then calls proceed to ask
        // again or cancel to give up.
        target.showRationaleForCamera(new AppointmentLetterActivityGetDownloadURLPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
      }
    }
  }

  static void PDFReaderOfferLetterWithPermissionCheck(AppointmentLetterActivity target, Context context) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PDFREADEROFFERLETTER)) {
      target.PDFReaderOfferLetter(context);
    } else {
      // Stored before branching, so a grant can replay the call with the original context whether
      // the system was asked directly or through the rationale.
      PENDING_PDFREADEROFFERLETTER = new AppointmentLetterActivityPDFReaderOfferLetterPermissionRequest(target, context);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
        target.showRationaleForCamera(PENDING_PDFREADEROFFERLETTER);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
      }
    }
  }

  static void deleteOfferPdfWithPermissionWithPermissionCheck(AppointmentLetterActivity target,
      ArrayList<PDFInfo> pdfLists) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
      target.deleteOfferPdfWithPermission(pdfLists);
    } else {
      // Captures the list so the delete can run with the same argument once permission is granted.
      PENDING_DELETEOFFERPDFWITHPERMISSION = new AppointmentLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(target, pdfLists);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
        target.showRationaleForCamera(PENDING_DELETEOFFERPDFWITHPERMISSION);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
      }
    }
  }

  /**
   * The activity must call this from its own permission-result callback. The permission names are
   * not passed in, because each request code maps to exactly one known permission array.
   */
  static void onRequestPermissionsResult(AppointmentLetterActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PDFREADEROFFERLETTER:
      // Counts as granted only when every entry in grantResults reports granted.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_PDFREADEROFFERLETTER != null) {
          PENDING_PDFREADEROFFERLETTER.grant();
        }
      } else {
        // After a denial, a false rationale flag means the user chose not to be asked again, so
        // the never-ask callback runs instead of the plain denied one.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
      }
      // Cleared on both grant and denial, so a later result cannot replay a stale call with its
      // old context.
      PENDING_PDFREADEROFFERLETTER = null;
      break;
      case REQUEST_DELETEOFFERPDFWITHPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_DELETEOFFERPDFWITHPERMISSION != null) {
          PENDING_DELETEOFFERPDFWITHPERMISSION.grant();
        }
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
      }
      PENDING_DELETEOFFERPDFWITHPERMISSION = null;
      break;
      case REQUEST_GETDOWNLOADURL:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        // Runs the action directly, because there are no captured arguments to restore.
        target.getDownloadURL();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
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
   * The activity is held through a weak reference, so a waiting request does not keep a destroyed
   * activity in memory. Each callback returns without doing anything once the activity is gone.
   */
  private static final class AppointmentLetterActivityGetDownloadURLPermissionRequest implements PermissionRequest {
    private final WeakReference<AppointmentLetterActivity> weakTarget;

    private AppointmentLetterActivityGetDownloadURLPermissionRequest(AppointmentLetterActivity target) {
      this.weakTarget = new WeakReference<AppointmentLetterActivity>(target);
    }

    @Override
    public void proceed() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      // Re-asks with the same request code, so the answer goes through the matching switch case.
      ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
    }

    @Override
    public void cancel() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      // Cancelling reports a denial without asking the system at all.
      target.showDeniedForCamera();
    }
  }

  private static final class AppointmentLetterActivityPDFReaderOfferLetterPermissionRequest implements GrantableRequest {
    private final WeakReference<AppointmentLetterActivity> weakTarget;

    /**
     * Unlike the activity, the context is held strongly for as long as the request exists.
     */
    private final Context context;

    private AppointmentLetterActivityPDFReaderOfferLetterPermissionRequest(AppointmentLetterActivity target,
        Context context) {
      this.weakTarget = new WeakReference<AppointmentLetterActivity>(target);
      this.context = context;
    }

    @Override
    public void proceed() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
    }

    @Override
    public void cancel() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }

    @Override
    public void grant() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      // Replays the original call with the context captured at check time.
      target.PDFReaderOfferLetter(context);
    }
  }

  private static final class AppointmentLetterActivityDeleteOfferPdfWithPermissionPermissionRequest implements GrantableRequest {
    private final WeakReference<AppointmentLetterActivity> weakTarget;

    private final ArrayList<PDFInfo> pdfLists;

    private AppointmentLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(
        AppointmentLetterActivity target, ArrayList<PDFInfo> pdfLists) {
      this.weakTarget = new WeakReference<AppointmentLetterActivity>(target);
      // The list reference is kept as passed, so changes made to the list before the grant are
      // seen by the delete.
      this.pdfLists = pdfLists;
    }

    @Override
    public void proceed() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
    }

    @Override
    public void cancel() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }

    @Override
    public void grant() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      // Runs the delete only if the activity still exists when permission is granted.
      target.deleteOfferPdfWithPermission(pdfLists);
    }
  }
}
