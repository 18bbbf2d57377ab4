/*
 * Static helper for a short horizontal shake of a view.
 */
package com.ixvivio.util;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /**
     * 左右晃动视图，提示输入有误
     */
    public static void shake(View view) {
        // Offset is 10 px; CycleInterpolator(7) turns it into 7 sine swings between -10 and +10 px
        // over 700 ms, about 100 ms each.
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(7));
        animation.setDuration(700);
        view.startAnimation(animation);
    }
}
