package com.fentevo.rremsapp.base.supportclasses;

import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.fentevo.rremsapp.base.app.Application;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageCaptureClass {

    /**
     * The file of the current capture. Callers ask for the URI and then the file on separate
     * instances, so both must name this one file.
     */
    private static File currentFile;

    /**
     * Starts a new capture: a content URI the camera app can write to.
     */
    public Uri getOutputMediaFileUri(int type) {
        currentFile = null;
        return FileProvider.getUriForFile(Application.getInstance(), "com.fentevo.rremsapp.fileprovider", getOutputMediaFile(type));
    }

    /**
     * The .jpg of the current capture under the app's external Pictures folder (created if
     * needed).
     */
    public File getOutputMediaFile(int type) {
        if (currentFile == null) {
            File dir = Application.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            currentFile = new File(dir, "IMG_" + timeStamp + ".jpg");
        }
        return currentFile;
    }
}
