/*
 * Shrinks an image file so its longer side is at most MAX_SIZE pixels, rotates it by the angle
 * ExUtils.getExifRotation reports for the source, and writes it as a JPEG at quality 85. The file
 * is decoded twice: once for dimensions only, then at the chosen sample size.
 */
package com.beldanor.kgezhiwang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final int MAX_SIZE = 1024;

    /**
     * 按最大边长缩小图片, 按EXIF方向旋转, 存为JPEG
     */
    public static void resampleImageAndSaveToNewLocation(String srcPath, String dstPath) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills in width and height without allocating pixels. A non-positive
        // size means the file could not be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("cannot decode " + srcPath);
        }
        int sample = 1;
        // The sample size doubles until the longer side fits. For 4000x3000 the checks see 4000,
        // then 2000, then 1000, ending at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        int rotation = ExUtils.getExifRotation(srcPath);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // With the matrix, createBitmap returns a new, rotated bitmap; filter true smooths the
            // rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        FileOutputStream out = new FileOutputStream(dstPath);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
                throw new IOException("cannot write " + dstPath);
            }
        } finally {
            // The stream is closed even when compress fails or throws.
            out.close();
        }
    }
}
