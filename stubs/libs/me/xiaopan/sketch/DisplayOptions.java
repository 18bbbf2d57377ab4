/*
 * Stand-in for the Sketch image library (not served by any registry): how SketchImageView shows an image.
 */
package me.xiaopan.sketch;

import me.xiaopan.sketch.display.TransitionImageDisplayer;
import me.xiaopan.sketch.process.CircleImageProcessor;

/**
 * The setters take only the displayer and processor classes the app uses, where the library takes
 * any ImageDisplayer or ImageProcessor.
 */
public class DisplayOptions {
    TransitionImageDisplayer imageDisplayer;
    CircleImageProcessor imageProcessor;
    boolean resizeByFixedSize;
    int loadingImage;
    int failureImage;

    public void setImageDisplayer(TransitionImageDisplayer imageDisplayer) {
        this.imageDisplayer = imageDisplayer;
    }

    public void setImageProcessor(CircleImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    public void setResizeByFixedSize(boolean resizeByFixedSize) {
        this.resizeByFixedSize = resizeByFixedSize;
    }

    public void setLoadingImage(int loadingImage) {
        this.loadingImage = loadingImage;
    }

    public void setFailureImage(int failureImage) {
        this.failureImage = failureImage;
    }
}
