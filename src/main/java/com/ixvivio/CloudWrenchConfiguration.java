/*
 * Process-wide settings store over a private SharedPreferences file, holding a generated GUID, a
 * device id and a reminder counter. with() uses double-checked locking on a volatile field, so the
 * context of the first caller opens the preferences and later contexts are ignored. The GUID and
 * device id are created on first read and saved with apply, so later reads in the process return
 * the same value.
 */
package com.ixvivio;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivio.util.DeviceUtils;

import java.util.UUID;

/**
 * 参数配置
 */
public class CloudWrenchConfiguration {

    private static final String TAG = "CloudWrenchConfiguration";

    private static final String PREFERENCES_NAME = "CLOUD_WRENCH_CONFIGURATION";
    private static final String KEY_GUID = "KEY_GUID";
    private static final String KEY_ONLY_DEVICE_ID = "KEY_ONLY_DEVICE_ID";

    private static final String KEY_REMIND_BIND_COUNT = "KEY_REMIND_BIND_COUNT";

    /**
     * Volatile so the unlocked check in with() never sees a partly built instance.
     */
    private static volatile CloudWrenchConfiguration instance;

    public static CloudWrenchConfiguration with(Context context) {
        if (instance == null) {
            synchronized (CloudWrenchConfiguration.class) {
                if (instance == null) {
                    instance = new CloudWrenchConfiguration(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    private CloudWrenchConfiguration(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the calling
        // activity.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        this.context = context.getApplicationContext();
    }

    public String getGUID() {
        String uuid = preferences.getString(KEY_GUID, null);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate second call returns the same UUID.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            editor.putString(KEY_GUID, uuid).apply();
        }
        return uuid;
    }

    public String getOnlyDeviceId() {
        String onlyDeviceId = preferences.getString(KEY_ONLY_DEVICE_ID, null);
        if (onlyDeviceId == null) {
            // Computed only when nothing is stored, then cached under its own key.
            onlyDeviceId = DeviceUtils.getOnlyDeviceId(context);
            editor.putString(KEY_ONLY_DEVICE_ID, onlyDeviceId).apply();
        }
        return onlyDeviceId;
    }

    public int getRemindBindCount() {
        // Returns 0 until setRemindBindCount has stored a value.
        return preferences.getInt(KEY_REMIND_BIND_COUNT, 0);
    }

    public void setRemindBindCount(int count) {
        editor.putInt(KEY_REMIND_BIND_COUNT, count).apply();
    }

}
