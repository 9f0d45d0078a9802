/*
 * Static helpers for image display. The three loadImage overloads send a URL or a resource id
 * through the shared Picasso instance held by MainUIApp, and clearPicassoReference cancels a
 * pending request and blanks a view. getExifRotation reads a file's EXIF orientation tag and
 * returns it as degrees. The loaders catch every exception, so a bad URL or failed call never
 * reaches the caller; the first two fall back to a placeholder or an empty drawable instead.
 */
package com.beldanor.kgezhiwang.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.beldanor.kgezhiwang.MainUIApp;

import java.io.IOException;

public class ExUtils {

    /**
     * 加载图片
     *
     * @param aContext          上下文参数
     * @param aUrl              加载的url
     * @param aReplacePlacement 替换的图片地址
     * @param aImageView        ImageView
     */
    public static final void loadImage(Context aContext, String aUrl, int aReplacePlacement, ImageView aImageView) {
        try {
            // A null or empty URL skips Picasso entirely and shows the placeholder resource
            // directly.
            if (TextUtils.isEmpty(aUrl)) {
                aImageView.setImageResource(aReplacePlacement);
            } else {
                MainUIApp.mPicasso.load(aUrl).placeholder(aReplacePlacement).into(aImageView);
            }
        } catch (Exception ex) {
            // Any failure while starting the load leaves the placeholder shown rather than an
            // earlier image.
            aImageView.setImageResource(aReplacePlacement);
        }
    }

    public static final void loadImage(Context aContext, String aUrl, ImageView aImageView) {
        try {
            if (TextUtils.isEmpty(aUrl)) {
                // With no placeholder, an empty URL clears the view so a recycled row shows no
                // stale image.
                aImageView.setImageDrawable(null);
            } else {
                MainUIApp.mPicasso.load(aUrl).into(aImageView);
            }
        } catch (Exception ex) {
            aImageView.setImageDrawable(null);
        }
    }

    public static final void loadImage(Context aContext, int resId, ImageView aImageView) {
        try {
            // Errors are ignored here, so the view keeps whatever it showed before.
            MainUIApp.mPicasso.load(resId).into(aImageView);
        } catch (Exception e) {
        }
    }

    /**
     * Clear image view reference in ListView or GridView
     *
     * @param image To be clear of the image view
     */
    public static final void clearPicassoReference(ImageView image) {
        if (image != null) {
            // Cancelling first stops a download that finishes late from filling the view again
            // after it is cleared.
            MainUIApp.mPicasso.cancelRequest(image);
            image.setImageBitmap(null);
        }
    }

    /**
     * 获取图片的旋转角度
     */
    public static final int getExifRotation(String filePath) {
        int exifRotation = 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A file without the tag reads as normal and yields 0.
            int extra = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(extra) {
                case ExifInterface.ORIENTATION_NORMAL:
                    exifRotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifRotation = 180;
                    break;
                // Other orientation values, such as the flipped ones, match no case and leave 0;
                // an unreadable file also returns 0 after printing the stack trace.
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifRotation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifRotation;
    }

}
