/*
 * Stand-in for the Sketch image library (not served by any registry): an ImageView that loads its
 * image through Sketch, showing the loading image meanwhile and the failure image on failure.
 */
package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Each displayImage shows the loading image and starts a Sketch load, then shows the result or the
 * failure image unless a later call has replaced the URI. This stub cancels no earlier load, and
 * it resizes, processes and displays the fully decoded bitmap on the main thread.
 */
public class SketchImageView extends ImageView {
    private DisplayOptions displayOptions = new DisplayOptions();
    private String currentUri;

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayOptions(DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public void displayResourceImage(int drawableResId) {
        displayImage("drawable://" + drawableResId);
    }

    public void displayImage(final String uri) {
        currentUri = uri;
        if (displayOptions.loadingImage != 0) {
            setImageResource(displayOptions.loadingImage);
        }
        Sketch.with(getContext()).load(uri, new LoadListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted(Drawable drawable, ImageFrom imageFrom, String mimeType) {
                // A later displayImage call on this view wins over an earlier load that ends late.
                if (uri.equals(currentUri)) {
                    show(((RecycleBitmapDrawable) drawable).getBitmap());
                }
            }

            @Override
            public void onFailed(FailCause failCause) {
                if (uri == null || uri.equals(currentUri)) {
                    if (displayOptions.failureImage != 0) {
                        setImageResource(displayOptions.failureImage);
                    }
                }
            }

            @Override
            public void onCanceled(CancelCause cancelCause) {
            }
        }).commit();
    }

    private void show(Bitmap bitmap) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (displayOptions.resizeByFixedSize && layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, layoutParams.width, layoutParams.height, true);
        }
        if (displayOptions.imageProcessor != null) {
            bitmap = displayOptions.imageProcessor.process(bitmap);
        }
        RecycleBitmapDrawable drawable = new RecycleBitmapDrawable(getResources(), bitmap);
        if (displayOptions.imageDisplayer != null) {
            displayOptions.imageDisplayer.display(this, drawable);
        } else {
            setImageDrawable(drawable);
        }
    }
}
