/*
 * Stand-in for the Sketch image library (not served by any registry): the drawable a load hands back.
 */
package me.xiaopan.sketch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecycleBitmapDrawable extends BitmapDrawable {
    public RecycleBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
