// Stand-in for the ad SDK's listener type com.android.client.c (shrunk name): a() is its callback.
package com.android.client;

public abstract class c {
    public abstract void a();
}
