/*
 * Reads the device's ANDROID_ID and this app's own version code and name, with fallbacks when they
 * cannot be read.
 */
package com.ixvivio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备及应用版本信息
 */
public class DeviceUtils {

    /**
     * 设备唯一标识：ANDROID_ID，取不到时为随机UUID（由调用方缓存）
     */
    public static String getOnlyDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty catches null as well as "", and both give a fresh random UUID on every
        // call.
        return TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
    }

    /**
     * 当前应用的versionCode
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 if the app's own package cannot be looked up.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string rather than null on the same failure, so callers can show it directly.
            return "";
        }
    }
}
