// Stand-in for the ad, analytics and remote-config SDK com.android.client.b_2 (shrunk names).
// Nothing is shown or sent: each call is logged and kept in calls, and f() hands out the remote
// config, which stays empty unless a caller sets config.
package com.android.client;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public static final List<String> calls = new ArrayList<>();
    public static JSONObject config;

    public static class a_2 {

        public a_2 a(c listener) {
            return this;
        }
    }

    private static void call(String name) {
        Log.d("b_2", name);
        calls.add(name);
    }

    public static void a(Activity activity, a_2 builder) {
        call("init");
    }

    public static void a(String placement) {
        call("interstitial " + placement);
    }

    public static void a(String page, String action, String label, int value) {
        call("event " + page + " " + action + " " + label);
    }

    public static void a(int requestCode, int resultCode, Intent data) {
        call("result " + requestCode);
    }

    public static void b(int position) {
        call("banner " + position);
    }

    public static void e() {
        call("rate");
    }

    public static JSONObject f() {
        return config;
    }

    public static void j() {
        call("consent");
    }
}
