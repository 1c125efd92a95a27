/*
 * Hands a local PDF file to another app for viewing. It shares the file as a content URI with read
 * access and shows a short toast when no installed app handles PDFs.
 */
package com.fentevo.rremsapp.base.supportclasses;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class PDFClass {

    /**
     * Opens the PDF in whatever app views application/pdf, through the app's FileProvider.
     */
    public static void viewPDFUsingIntent(Context context, File pdf) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws when the file lies outside the roots configured for this
        // FileProvider authority.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.fentevo.rremsapp.fileprovider", pdf), "application/pdf");
        // Without this grant the viewer could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found to open PDF", Toast.LENGTH_SHORT).show();
        }
    }
}
