package com.elravan.gallerylock.tool.redemption;

import android.content.Context;

import com.android.client.RedemptionService;

/**
 * A redemption code unlocks premium only when the maker's redemption service accepts it.
 */
public class RedemptionCodeChecker {

    public static boolean check(Context context, String code) {
        return RedemptionService.redeem(context.getPackageName(), code);
    }
}
