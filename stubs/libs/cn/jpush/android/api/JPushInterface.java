/*
 * Plain stand-in for the JPush push service SDK (not served by any registry, and a push service is
 * not rebuilt here): the page lifecycle hooks the app reports to it do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
