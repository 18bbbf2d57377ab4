/*
 * Singleton holding the current user in memory and mirrored as Gson JSON under one key in the
 * default SharedPreferences. The constructor reads and parses the stored JSON once; login and
 * refreshUserInfo replace the user and rewrite the JSON, and logout removes the key and clears the
 * user. isLogin is true exactly when a user object is held.
 */
package com.ixvivio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvivio.bean.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 登录用户信息管理，用户信息以JSON保存在SharedPreferences中
 */
public class CloudWrenchUserManager {

    private static final String USER_KEY = "USER_KEY";

    /**
     * Volatile for the double-checked locking in with(); the first caller's context is the one
     * used.
     */
    private static volatile CloudWrenchUserManager userManager;

    public static CloudWrenchUserManager with(Context context) {
        if (userManager == null) {
            synchronized (CloudWrenchUserManager.class) {
                if (userManager == null) {
                    userManager = new CloudWrenchUserManager(context);
                }
            }
        }
        return userManager;
    }

    private User user;
    private SharedPreferences sharedPreferences;

    private CloudWrenchUserManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userInfo = sharedPreferences.getString(USER_KEY, null);
        // A missing or blank string leaves user null, which isLogin reports as logged out.
        if (userInfo != null && !"".equals(userInfo.trim())) {
            Gson gson = new GsonBuilder().create();
            user = gson.fromJson(userInfo, User.class);
        }
    }

    public User getUser() {
        return user;
    }

    public boolean isLogin() {
        return user != null;
    }

    public void login(User u) {
        // A null user is ignored, so login cannot log anyone out; only logout clears the user.
        if (u != null) {
            user = u;
            sharedPreferences.edit().putString(USER_KEY, new GsonBuilder().create().toJson(user)).apply();
        }
    }

    public void logout() {
        sharedPreferences.edit().remove(USER_KEY).apply();
        user = null;
    }

    public void refreshUserInfo(User u) {
        // Performs the same write as login; null is ignored in the same way.
        if (u != null) {
            user = u;
            sharedPreferences.edit().putString(USER_KEY, new GsonBuilder().create().toJson(user)).apply();
        }
    }

}
