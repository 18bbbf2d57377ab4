/*
 * Drawable that paints one line of text centred in its bounds, with its intrinsic size measured
 * from the current text and font. Each setter changes the shared paint or the text and calls
 * invalidateSelf so the host redraws. The colour and size setters return this for chaining. Bounds
 * come from the host and are never changed here, so after new text the host must read the
 * intrinsic size again for the box to fit.
 */
package com.ixvivio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * 绘制一段文字的Drawable，固有尺寸即文字尺寸
 */
public class TextDrawable extends Drawable {
    private Context context;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setText maps null to "", so measuring and drawing always have a string.
     */
    private String text = "";

    public TextDrawable(Context context) {
        this.context = context;
        // Centre alignment makes the x passed to drawText the middle of the text, which draw sets
        // to the centre of the bounds.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        invalidateSelf();
    }

    public TextDrawable setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public TextDrawable setTextSizeDp(float sizeDp) {
        // Converts dp to pixels with the display density, e.g. 14 dp at density 2.0 gives 28 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, context.getResources().getDisplayMetrics()));
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the width never cuts off a fraction of a pixel of text.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // top is negative, so this is the full line height, including the room above and below the
        // glyphs.
        return metrics.bottom - metrics.top;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // With ascent -20 and descent 5 the baseline sits 7.5 px below the centre, so the glyphs
        // span -12.5 to +12.5 around it.
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, since only the glyph pixels are painted and the rest of the bounds stays
        // clear.
        return PixelFormat.TRANSLUCENT;
    }
}
