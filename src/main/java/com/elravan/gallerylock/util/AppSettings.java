package com.elravan.gallerylock.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * The app's settings store (SharedPreferences) and the state of the running vault operation.
 */
public class AppSettings {
    private static volatile boolean busy;
    private static volatile boolean finishPending;
    private static volatile boolean background;
    private static volatile boolean stopRequested;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The stored value, or defaultValue when nothing is stored under key. */
    public static Object get(Context context, String key, Object defaultValue) {
        Object value = getPreferences(context).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** Connected means a Google account is signed in. */
    public static boolean isConnected(SharedPreferences preferences) {
        return !TextUtils.isEmpty(preferences.getString("accountEmail", null));
    }

    /** The external storage's root with a trailing slash, or "" when it is not mounted. */
    public static String getStoragePath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return "";
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static String getStoreLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(getStoreLink(packageName)));
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Keeps letters, digits and underscores only. */
    public static String sanitizeName(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9_]", "");
    }

    public static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }

    /** Set while a vault operation runs; clearing it (the user's cancel) stops the operation. */
    public static void setBusy(boolean value) {
        busy = value;
    }

    public static boolean isTaskActive() {
        return busy;
    }

    /** Set when an operation finishes, until the main screen has shown the finish. */
    public static void setFinishPending(boolean value) {
        finishPending = value;
    }

    public static boolean isFinishPending() {
        return finishPending;
    }

    public static void setBackground(boolean value) {
        background = value;
    }

    public static void setStopRequested(boolean value) {
        stopRequested = value;
    }
}
