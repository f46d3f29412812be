// Stand-in for the maker's redemption-code service, which can't be reached from here: it refuses
// every code.
package com.android.client;

public class RedemptionService {

    public static boolean redeem(String packageName, String code) {
        return false;
    }
}
