/*
 * Photo orientation: readPictureDegree reads the EXIF rotation of an image stream (and closes
 * it), rotaingImageView turns a bitmap upright by that many degrees.
 */
package com.talbeto.common.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.InputStream;

public class ImageUtil {
    /** 0, 90, 180 or 270; 0 when the stream has no readable orientation. */
    public static int readPictureDegree(InputStream input) {
        try (InputStream in = input) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            Logger.trace("ImageUtil", "readPictureDegree error:" + e.getMessage());
            return 0;
        }
    }

    /** Returns the rotated copy and recycles the source bitmap. */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }
}
