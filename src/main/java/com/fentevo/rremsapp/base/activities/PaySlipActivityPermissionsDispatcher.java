/*
 * Lets three PaySlipActivity actions run only once WRITE_EXTERNAL_STORAGE is granted: reading a
 * pay slip PDF, deleting PDFs and downloading a pay slip. Each WithPermissionCheck method runs its
 * action at once if the permission is already held. Otherwise it stores a GrantableRequest holding
 * the action's arguments in a static PENDING field, then either passes that request to the
 * activity's rationale method or asks the system directly under the action's request code. The
 * activity must pass its permission result to onRequestPermissionsResult, which runs the stored
 * request on grant, reports a denial otherwise, and clears that PENDING field.
 */
package com.fentevo.rremsapp.base.activities;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.fentevo.rremsapp.base.models.PDFInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The private constructor means the class cannot be instantiated; only its static methods are
 * used.
 */
final class PaySlipActivityPermissionsDispatcher {
    /**
     * Request codes 12 to 14 tell the three actions apart when the result comes back. The proceed
     * methods below repeat them as literals, so a change here must be made there too.
     */
    private static final int REQUEST_PDFREADERPAYSLIP = 12;
    private static final int REQUEST_DELETEPDFWITHPERMISSION = 13;
    private static final int REQUEST_DOWNLOADPAYSLIP = 14;
    private static final String[] PERMISSION_PDFREADERPAYSLIP = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_DELETEPDFWITHPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_DOWNLOADPAYSLIP = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * One pending request per action, kept in a static field so it outlives the call. A second
     * call before the result replaces the first, and only the latest arguments run on grant.
     */
    private static GrantableRequest PENDING_PDFREADERPAYSLIP;
    private static GrantableRequest PENDING_DELETEPDFWITHPERMISSION;
    private static GrantableRequest PENDING_DOWNLOADPAYSLIP;

    private PaySlipActivityPermissionsDispatcher() {
    }

    /**
     * With the permission already held, the list is deleted at once and nothing is stored. Without
     * it, the list waits in PENDING_DELETEPDFWITHPERMISSION until the result arrives.
     */
    static void deletePdfWithPermissionWithPermissionCheck(PaySlipActivity target, ArrayList<PDFInfo> pdfLists) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DELETEPDFWITHPERMISSION)) {
            target.deletePdfWithPermission(pdfLists);
        } else {
            PENDING_DELETEPDFWITHPERMISSION = new PaySlipActivityDeletePdfWithPermissionPermissionRequest(target, pdfLists);
            // When a rationale is due, the system is not asked yet. The activity gets the pending
            // request, and its later call to proceed or cancel decides what happens.
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEPDFWITHPERMISSION)) {
                target.showRationaleForCamera(PENDING_DELETEPDFWITHPERMISSION);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DELETEPDFWITHPERMISSION, REQUEST_DELETEPDFWITHPERMISSION);
            }
        }

    }

    /**
     * Same pattern as the delete check, keeping the Context argument for PDFReaderPaySlip until
     * the result arrives.
     */
    static void PDFReaderPaySlipWithPermissionCheck(PaySlipActivity target, Context context) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_PDFREADERPAYSLIP)) {
            target.PDFReaderPaySlip(context);
        } else {
            PENDING_PDFREADERPAYSLIP = new PaySlipActivityPDFReaderPaySlipPermissionRequest(target, context);
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADERPAYSLIP)) {
                target.showRationaleForCamera(PENDING_PDFREADERPAYSLIP);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PDFREADERPAYSLIP, REQUEST_PDFREADERPAYSLIP);
            }
        }

    }

    static void downloadPaySlipWithPermissionCheck(PaySlipActivity target, String month, String year) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADPAYSLIP)) {
            target.downloadPaySlip(month, year);
        } else {
            PENDING_DOWNLOADPAYSLIP = new PaySlipActivityDownloadPaySlipPermissionRequest(target, month, year);
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADPAYSLIP)) {
                target.showRationaleForCamera(PENDING_DOWNLOADPAYSLIP);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADPAYSLIP, REQUEST_DOWNLOADPAYSLIP);
            }
        }

    }

    /**
     * requestCode picks the action. Any other code matches no case and does nothing.
     */
    static void onRequestPermissionsResult(PaySlipActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_PDFREADERPAYSLIP:
                // On grant, the stored action runs with the arguments saved when it was first
                // requested. The null check covers a result that arrives when no request is
                // pending.
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    if(PENDING_PDFREADERPAYSLIP != null) {
                        PENDING_PDFREADERPAYSLIP.grant();
                    }
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADERPAYSLIP)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }

                // Cleared in every branch, so a later result cannot rerun an old request.
                PENDING_PDFREADERPAYSLIP = null;
                break;
            case REQUEST_DELETEPDFWITHPERMISSION:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    if(PENDING_DELETEPDFWITHPERMISSION != null) {
                        PENDING_DELETEPDFWITHPERMISSION.grant();
                    }
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEPDFWITHPERMISSION)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }

                PENDING_DELETEPDFWITHPERMISSION = null;
                break;
            case REQUEST_DOWNLOADPAYSLIP:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    if(PENDING_DOWNLOADPAYSLIP != null) {
                        PENDING_DOWNLOADPAYSLIP.grant();
                    }
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADPAYSLIP)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }

                PENDING_DOWNLOADPAYSLIP = null;
        }

    }

    /**
     * Holds month and year for a download that is waiting on the permission. The activity is held
     * through a WeakReference so the pending request does not keep it alive, and each method does
     * nothing once it is gone.
     */
    private static final class PaySlipActivityDownloadPaySlipPermissionRequest implements GrantableRequest {
        private final WeakReference<PaySlipActivity> weakTarget;
        private final String month;
        private final String year;

        private PaySlipActivityDownloadPaySlipPermissionRequest(PaySlipActivity target, String month, String year) {
            this.weakTarget = new WeakReference<>(target);
            this.month = month;
            this.year = year;
        }

        /**
         * Runs when the user accepts the rationale. It asks the system under code 14, the value of
         * REQUEST_DOWNLOADPAYSLIP, so the result reaches the matching case.
         */
        public void proceed() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PaySlipActivityPermissionsDispatcher.PERMISSION_DOWNLOADPAYSLIP, 14);
            }

        }

        /**
         * Runs when the rationale is turned down. It reports a denial without asking the system,
         * and the PENDING field stays set until a later result clears it.
         */
        public void cancel() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                target.showDeniedForCamera();
            }

        }

        public void grant() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                target.downloadPaySlip(this.month, this.year);
            }

        }
    }

    /**
     * Holds the Context argument that PDFReaderPaySlip receives once the permission is granted.
     */
    private static final class PaySlipActivityPDFReaderPaySlipPermissionRequest implements GrantableRequest {
        private final WeakReference<PaySlipActivity> weakTarget;
        private final Context context;

        private PaySlipActivityPDFReaderPaySlipPermissionRequest(PaySlipActivity target, Context context) {
            this.weakTarget = new WeakReference<>(target);
            this.context = context;
        }

        /**
         * Asks under code 12, the value of REQUEST_PDFREADERPAYSLIP.
         */
        public void proceed() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PaySlipActivityPermissionsDispatcher.PERMISSION_PDFREADERPAYSLIP, 12);
            }

        }

        public void cancel() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                target.showDeniedForCamera();
            }

        }

        public void grant() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                target.PDFReaderPaySlip(this.context);
            }

        }
    }

    /**
     * Holds the list of PDFs to delete. The list is kept by reference, so changes made to it
     * before grant change what gets deleted.
     */
    private static final class PaySlipActivityDeletePdfWithPermissionPermissionRequest implements GrantableRequest {
        private final WeakReference<PaySlipActivity> weakTarget;
        private final ArrayList<PDFInfo> pdfLists;

        private PaySlipActivityDeletePdfWithPermissionPermissionRequest(PaySlipActivity target, ArrayList<PDFInfo> pdfLists) {
            this.weakTarget = new WeakReference<>(target);
            this.pdfLists = pdfLists;
        }

        public void proceed() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                // Asks under code 13, the value of REQUEST_DELETEPDFWITHPERMISSION.
                ActivityCompat.requestPermissions(target, PaySlipActivityPermissionsDispatcher.PERMISSION_DELETEPDFWITHPERMISSION, 13);
            }

        }

        public void cancel() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                target.showDeniedForCamera();
            }

        }

        /**
         * Runs the delete on the saved list, but only if the activity still exists.
         */
        public void grant() {
            PaySlipActivity target = this.weakTarget.get();
            if(target != null) {
                target.deletePdfWithPermission(this.pdfLists);
            }

        }
    }
}
