package com.elravan.gallerylock.tool;

import android.content.Context;

import com.elravan.gallerylock.util.AppSettings;

/**
 * Ad state: premium users see no ads; showAds keeps the ad tags of the main screen up.
 */
public class AdHelper {
    public static boolean premium = false;
    public static boolean showAds = true;
    public static boolean refreshOnResume = false;

    public static boolean isPremium(Context context) {
        return premium || (boolean) AppSettings.get(context, "premium", false);
    }

    public static void setPremium(Context context, boolean value) {
        AppSettings.put(context, "premium", value);
    }

    public static boolean shouldShow(Context context) {
        return showAds && !isPremium(context);
    }
}
