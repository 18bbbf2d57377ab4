/*
 * Stand-in for the Sketch image library (not served by any registry): load callbacks, on the main thread.
 */
package me.xiaopan.sketch;

import android.graphics.drawable.Drawable;

public interface LoadListener {
    void onStarted();

    void onCompleted(Drawable drawable, ImageFrom imageFrom, String mimeType);

    void onFailed(FailCause failCause);

    void onCanceled(CancelCause cancelCause);
}
