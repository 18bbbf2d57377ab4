/*
 * Shows toasts from any thread. Each public overload resolves its text from a String, a format
 * string with arguments, or a string resource, and passes it with a long or short duration to one
 * private method. That method calls Toast.makeText on the main thread: directly when the caller is
 * already there, otherwise by posting to a Handler on the main looper.
 */
package com.ixvivio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 的帮助类
 */

public class ToastUtils {

	private static void showToast(final Context context, final String message, final int duration) {
        // Off the main thread, and especially on a thread without a Looper, Toast.makeText can
        // fail, so those calls are posted instead.
        if(Looper.myLooper() == Looper.getMainLooper() && Looper.myLooper() != null) {
            Toast.makeText(context, message, duration).show();
        } else {
            // A posted toast appears after the caller returns, and the Runnable holds the context
            // until then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
	}

    /**
     * The lint check for makeText without show() is suppressed; showToast does call show().
     */
    @SuppressLint("ShowToast")
    public static void showLongToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    public static void showLongToast(Context context, String message, Object... values) {
        // String.format uses the default locale, and a bad format throws on the caller's thread
        // before anything is posted.
        showToast(context, String.format(message, values), Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    public static void showLongToast(Context context, int message) {
        // The int is read as a string resource id; an unknown id throws
        // Resources.NotFoundException before anything is shown.
        showToast(context, context.getString(message), Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    public static void showLongToast(Context context, int message, Object... values) {
        showToast(context, context.getString(message, values), Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    public static void showShortToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    @SuppressLint("ShowToast")
    public static void showShortToast(Context context, String message, Object... values) {
        showToast(context, String.format(message, values), Toast.LENGTH_SHORT);
    }

    @SuppressLint("ShowToast")
    public static void showShortToast(Context context, int message) {
        showToast(context, context.getString(message), Toast.LENGTH_SHORT);
    }

    @SuppressLint("ShowToast")
    public static void showShortToast(Context context, int message, Object... values) {
        showToast(context, context.getString(message, values), Toast.LENGTH_SHORT);
    }

}
