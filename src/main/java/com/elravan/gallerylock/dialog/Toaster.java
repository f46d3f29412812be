package com.elravan.gallerylock.dialog;

import android.content.Context;
import android.widget.Toast;

import com.smart.tools.gallerylock.R;

/**
 * Short messages.
 */
public class Toaster {

    public interface Callback {
        void onShown();
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Tells that the vault's files were found again, then calls back when one is given. */
    public static void showWithCallback(Context context, Callback callback) {
        show(context, context.getString(R.string.recovered));
        if (callback != null) callback.onShown();
    }
}
