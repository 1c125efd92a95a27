/*
 * Builds and shows modal alert dialogs with a title, a message and one or two buttons. Each button
 * first dismisses the dialog, then runs its optional ICustomClickListener. showDialog fixes the
 * button texts to OK and Cancel and passes everything else to showDialogWithButtonTitle, which
 * does all the building.
 */
package com.fentevo.rremsapp.base.supportclasses;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AlertDialogManager {

    /**
     * The dialog is built on this context, so it has to be one that can show a window, such as an
     * Activity.
     */
    private Context context;

    public AlertDialogManager(Context context) {
        this.context = context;
    }

    /**
     * twoButtons gives OK and Cancel, otherwise only OK. A null listener only closes the dialog.
     */
    public void showDialog(String title, String message, boolean twoButtons,
                           ICustomClickListener onPositive, ICustomClickListener onNegative) {
        showDialogWithButtonTitle("OK", "Cancel", title, message, twoButtons, onPositive, onNegative);
    }

    /**
     * The dialog cannot be cancelled, so one of the listeners always runs.
     */
    public void showDialogWithButtonTitle(String positiveText, String negativeText, String title, String message,
                                          boolean twoButtons, final ICustomClickListener onPositive,
                                          final ICustomClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Neither Back nor a touch outside closes the dialog, so a button tap is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing before the listener means a listener that opens another dialog or
                // finishes the Activity acts after this dialog has closed.
                dialog.dismiss();
                if (onPositive != null) {
                    onPositive.onClick();
                }
            }
        });
        // With a single button the negativeText and onNegative arguments are ignored.
        if (twoButtons) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (onNegative != null) {
                        onNegative.onClick();
                    }
                }
            });
        }
        // This returns at once. The listeners run later on the main thread, when a button is
        // tapped.
        builder.show();
    }
}
