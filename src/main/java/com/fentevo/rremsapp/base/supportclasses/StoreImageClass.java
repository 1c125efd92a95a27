/*
 * Image helpers used before pictures are shown or uploaded. One reads the EXIF orientation into a
 * rotation Matrix, one scales a Bitmap by its longer side, and one encodes a Bitmap as JPEG bytes
 * at quality 90. BitmapFactoryClass turns those bytes into Base64 text. The methods share no
 * state.
 */
package com.fentevo.rremsapp.base.supportclasses;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StoreImageClass {

    /**
     * The rotation that turns the picture upright, from its EXIF orientation; identity when there
     * is none.
     */
    public static Matrix rotate(String picturePath) {
        Matrix matrix = new Matrix();
        try {
            // A missing tag reads as NORMAL. Mirrored or transposed orientations match no branch
            // and leave the identity matrix.
            int orientation = new ExifInterface(picturePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
            // An unreadable file is logged, and the identity matrix is returned, so the picture is
            // left unrotated.
            e.printStackTrace();
        }
        return matrix;
    }

    /**
     * Scales the image so that its longer side is maxSize, keeping the aspect ratio.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height) {
            // Example: 4000x3000 with maxSize 1024 gives height 3000*1024/4000 = 768 and width
            // 1024. Math.max keeps a very thin side from reaching 0, so 5000x2 gives 1, not 0.
            height = Math.max(1, height * maxSize / width);
            width = maxSize;
        } else {
            // Square and portrait images land here. Smaller images are scaled up to maxSize too.
            width = Math.max(1, width * maxSize / height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The JPEG is written into memory, and the returned array holds the whole file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }
}
