/*
 * Draws a glyph from an icon font as a TextDrawable. The font is loaded from the app's assets on
 * first use and shared by every instance.
 */
package com.ixvivio.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class FontDrawable extends TextDrawable {

  public static final String UNSELECTED = "\ue720";
  public static final String SELECTED = "\ue721";

  public static final String UNCHECKED = "\ue72f";
  public static final String CHECKED = "\ue730";

  /**
   * Volatile so the double-checked locking below publishes the loaded typeface to other threads.
   */
  private static volatile Typeface iconsTypeface;

  public FontDrawable(Context context, @Icon String text) {
    super(context);
    setTypeface(getIconsTypeface(context));
    setText(text);
  }

  public static Typeface getIconsTypeface(Context context) {
    if (iconsTypeface == null) {
      synchronized (FontDrawable.class) {
        if (iconsTypeface == null) {
          iconsTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/icons.ttf");
        }
      }
    }

    return iconsTypeface;
  }

  /**
   * A source-only marker for values expected to be one of the glyph constants above; it has no
   * effect at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
  public @interface Icon {
  }
}
