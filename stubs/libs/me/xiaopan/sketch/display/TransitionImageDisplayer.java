/*
 * Stand-in for the Sketch image library (not served by any registry): shows a new image with a fade.
 */
package me.xiaopan.sketch.display;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class TransitionImageDisplayer {
    public void display(ImageView imageView, Drawable newDrawable) {
        Drawable oldDrawable = imageView.getDrawable();
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                oldDrawable != null ? oldDrawable : new ColorDrawable(Color.TRANSPARENT), newDrawable});
        transitionDrawable.setCrossFadeEnabled(true);
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(400);
    }
}
