/*
 * Routes three storage-dependent actions of OfferLetterActivity through a WRITE_EXTERNAL_STORAGE
 * check. Each WithPermissionCheck method runs its action at once when the permission is held;
 * otherwise it hands the activity a rationale request or asks the system directly. The activity
 * must pass its permission results to onRequestPermissionsResult, which matches the request code
 * back to the action. Two actions keep their arguments in static pending requests so they can be
 * replayed after a grant. The download action has no arguments and is simply called again on the
 * target passed with the result.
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

final class OfferLetterActivityPermissionsDispatcher {

    /**
     * Request codes 9, 10 and 11 must stay distinct, because onRequestPermissionsResult tells the
     * three actions apart only by this code.
     */
    private static final int REQUEST_PDFREADEROFFERLETTER = 9;

    /**
     * This field is static, so at most one pending PDF-reader call exists at a time. A second
     * check before the result arrives replaces the first, and the result handler sets it back to
     * null whatever the outcome.
     */
    private static GrantableRequest PENDING_PDFREADEROFFERLETTER;

    private static final String[] PERMISSION_PDFREADEROFFERLETTER = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_DELETEOFFERPDFWITHPERMISSION = 10;

    private static GrantableRequest PENDING_DELETEOFFERPDFWITHPERMISSION;

    private static final String[] PERMISSION_DELETEOFFERPDFWITHPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_GETDOWNLOADURL = 11;

    /**
     * All three arrays ask for the same single permission. Once it is granted for one action, the
     * other two pass hasSelfPermissions on their next check.
     */
    private static final String[] PERMISSION_GETDOWNLOADURL = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Only static members are used, so the constructor is private and no instance is ever made.
     */
    private OfferLetterActivityPermissionsDispatcher() {
    }

    /**
     * No pending request is stored here because getDownloadURL takes no arguments. After a grant,
     * onRequestPermissionsResult calls it on whatever target it is handed.
     */
    static void getDownloadURLWithPermissionCheck(OfferLetterActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETDOWNLOADURL)) {
            target.getDownloadURL();
        } else {
            // When a rationale should be shown, the activity gets a request object and decides
            // when to call proceed, which asks the system, or cancel, which shows the denial
            // message. Otherwise the system dialog opens straight away.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
                target.showRationaleForCamera(new OfferLetterActivityGetDownloadURLPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
            }
        }
    }

    static void PDFReaderOfferLetterWithPermissionCheck(OfferLetterActivity target, Context context) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PDFREADEROFFERLETTER)) {
            target.PDFReaderOfferLetter(context);
        } else {
            // The request is stored before either branch. Whether the rationale path or the direct
            // request is taken, a later grant can then replay the call with the same context.
            PENDING_PDFREADEROFFERLETTER = new OfferLetterActivityPDFReaderOfferLetterPermissionRequest(target, context);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
                target.showRationaleForCamera(PENDING_PDFREADEROFFERLETTER);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
            }
        }
    }

    static void deleteOfferPdfWithPermissionWithPermissionCheck(OfferLetterActivity target, ArrayList<PDFInfo> pdfLists) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
            target.deleteOfferPdfWithPermission(pdfLists);
        } else {
            // The list passed in is kept by reference inside the request object until the
            // permission result arrives, and is then replayed unchanged.
            PENDING_DELETEOFFERPDFWITHPERMISSION = new OfferLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(target, pdfLists);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
                target.showRationaleForCamera(PENDING_DELETEOFFERPDFWITHPERMISSION);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
            }
        }
    }

    /**
     * A result counts as granted only when PermissionUtils.verifyPermissions accepts grantResults.
     * On denial, a false rationale flag is read as the user having chosen never to be asked again,
     * which leads to showNeverAskForCamera; otherwise showDeniedForCamera runs.
     */
    static void onRequestPermissionsResult(OfferLetterActivity target, int requestCode,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PDFREADEROFFERLETTER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The null check covers a result that arrives with no stored request, for
                    // example after an earlier result already cleared it.
                    if (PENDING_PDFREADEROFFERLETTER != null) {
                        PENDING_PDFREADEROFFERLETTER.grant();
                    }
                } else {
                    // Never Ask Again 
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                // Cleared after both grant and denial, so a finished request cannot be replayed by
                // a later result with the same code.
                PENDING_PDFREADEROFFERLETTER = null;
                break;
            case REQUEST_DELETEOFFERPDFWITHPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DELETEOFFERPDFWITHPERMISSION != null) {
                        PENDING_DELETEOFFERPDFWITHPERMISSION.grant();
                    }
                } else {
                    // Never Ask Again 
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
                    // The target passed with the result is used directly, because this action
                    // keeps no pending request.
                    target.getDownloadURL();
                } else {
                    // Never Ask Again 
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera(); //Permission is required
                    }
                }
                break;
            // Request codes this class did not issue are ignored.
            default:
                break;
        }
    }

    /**
     * This request is a rationale handle only, with no grant step. After proceed, the outcome is
     * handled by the REQUEST_GETDOWNLOADURL case.
     */
    private static final class OfferLetterActivityGetDownloadURLPermissionRequest implements PermissionRequest {

        /**
         * The weak reference lets the activity be collected while the rationale is pending. Every
         * method returns without acting once it is gone.
         */
        private final WeakReference<OfferLetterActivity> weakTarget;

        private OfferLetterActivityGetDownloadURLPermissionRequest(OfferLetterActivity target) {
            this.weakTarget = new WeakReference<OfferLetterActivity>(target);
        }

        @Override
        public void proceed() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
        }

        @Override
        public void cancel() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * This request carries the context argument so that grant can replay PDFReaderOfferLetter
     * exactly as it was first requested.
     */
    private static final class OfferLetterActivityPDFReaderOfferLetterPermissionRequest implements GrantableRequest {

        private final WeakReference<OfferLetterActivity> weakTarget;

        /**
         * The context is held by a strong reference, unlike the activity.
         */
        private final Context context;

        private OfferLetterActivityPDFReaderOfferLetterPermissionRequest(OfferLetterActivity target, Context context) {
            this.weakTarget = new WeakReference<OfferLetterActivity>(target);
            this.context = context;
        }

        @Override
        public void proceed() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
        }

        @Override
        public void cancel() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }

        /**
         * Runs the deferred action only while the activity still exists; otherwise it returns
         * without acting.
         */
        @Override
        public void grant() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            target.PDFReaderOfferLetter(context);
        }
    }

    /**
     * Follows the same pattern as the PDF-reader request, but replays deleteOfferPdfWithPermission
     * with the stored list.
     */
    private static final class OfferLetterActivityDeleteOfferPdfWithPermissionPermissionRequest implements GrantableRequest {

        private final WeakReference<OfferLetterActivity> weakTarget;

        private final ArrayList<PDFInfo> pdfLists;

        private OfferLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(OfferLetterActivity target, ArrayList<PDFInfo> pdfLists) {
            this.weakTarget = new WeakReference<OfferLetterActivity>(target);
            this.pdfLists = pdfLists;
        }

        @Override
        public void proceed() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
        }

        @Override
        public void cancel() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }

        @Override
        public void grant() {
            OfferLetterActivity target = weakTarget.get();
            if (target == null) return;
            target.deleteOfferPdfWithPermission(pdfLists);
        }
    }
}
