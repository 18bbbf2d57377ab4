/*
 * One static helper that scales or converts a bitmap by drawing it into a new one.
 */
package com.ixvivio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {

    /**
     * 把source缩放为width x height、config格式的新图片；尺寸和格式已相同时返回source本身
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config, Bitmap source) {
        if (source.getWidth() == width && source.getHeight() == height && source.getConfig() == config) {
            return source;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // A null source rect draws the whole source stretched to fill the target, so the aspect
        // ratio is not kept: 40x30 into 80x80 stretches height more than width. The filter flag
        // smooths the scaling.
        new Canvas(bitmap).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }
}
