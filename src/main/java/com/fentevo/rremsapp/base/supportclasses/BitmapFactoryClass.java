package com.fentevo.rremsapp.base.supportclasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;


public class BitmapFactoryClass {

    /** Preview size. */
    public static int REQUIRE_WIDTH = 400;
    public static int REQUIRE_HEIGHT = 400;

    /** Longest side, roughly, of a picture sent to the server. */
    private static final int UPLOAD_SIZE = 1024;

    /**
     * Decodes the file at path, sampled down by a power of two to about reqWidth x reqHeight.
     * Returns null when the file is not an image.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResourceForUpload(String path) {
        return decodeSampledBitmapFromResource(path, UPLOAD_SIZE, UPLOAD_SIZE);
    }

    /**
     * JPEG bytes in Base64 (Base64.DEFAULT); "" for a null bitmap.
     */
    public static String ByteToBase64StringConversion(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        return ByteToBase64StringConversion(StoreImageClass.convertBitmapToByteArray(bitmap));
    }

    public static String ByteToBase64StringConversion(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Null when the text is not Base64 of an image, e.g. the server's "null".
     */
    public static Bitmap base64StringToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }
}
