// Stand-in for the app-store billing service: a purchase answers unpaid. Only a test's own call to
// setPaid makes it answer paid.
package com.android.client;

public class BillingService {
    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean purchase(String sku) {
        return paid;
    }
}
