/*
 * Stand-in for the SimpleCropView library (not served by any registry): an ImageView that frames
 * the largest centred area of its bitmap at the custom ratio and crops exactly that area.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library, whose frame the user can drag and resize by its handles, this stub handles
 * no touches, so the frame always stays at the centred area of the custom ratio, and
 * getCroppedBitmap crops exactly that area.
 */
public class CropImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int ratioX = 1;
    private int ratioY = 1;
    private int frameColor = 0xFFFFFFFF;
    private int guideColor = 0xBBFFFFFF;
    private int handleColor = 0xFFFFFFFF;
    private float handleSize;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setHandleSizeInDp(8);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        invalidate();
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        invalidate();
    }

    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
        invalidate();
    }

    public void setHandleColor(int handleColor) {
        this.handleColor = handleColor;
        invalidate();
    }

    public void setHandleSizeInDp(int handleSizeInDp) {
        this.handleSize = handleSizeInDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /**
     * The crop area in bitmap pixels: the largest rectangle of ratioX:ratioY centred in the bitmap.
     */
    private Rect getCropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * ratioX / ratioY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * Null until a bitmap is set.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = getCropRect();
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing dims the image outside the frame here, while the library shades that area with
        // its overlay colour.
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF frame = new RectF(getCropRect());
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(frame);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(guideColor);
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3;
            float y = frame.top + frame.height() * i / 3;
            canvas.drawLine(x, frame.top, x, frame.bottom, paint);
            canvas.drawLine(frame.left, y, frame.right, y, paint);
        }
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        canvas.drawCircle(frame.left, frame.top, handleSize, paint);
        canvas.drawCircle(frame.right, frame.top, handleSize, paint);
        canvas.drawCircle(frame.left, frame.bottom, handleSize, paint);
        canvas.drawCircle(frame.right, frame.bottom, handleSize, paint);
    }
}
