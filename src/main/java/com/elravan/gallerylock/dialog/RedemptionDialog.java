/*
 * Passes the text entered in an InputDialog, as given, to a RedemptionCallback as the code to
 * exchange.
 */
package com.elravan.gallerylock.dialog;

import android.content.Context;

/**
 * Asks for a redemption code.
 */
public class RedemptionDialog extends InputDialog {
    private final RedemptionCallback callback;

    public interface RedemptionCallback {
        void onExchange(String code);
    }

    /**
     * The callback is fixed here and is called in onInput without a null check.
     */
    public RedemptionDialog(Context context, RedemptionCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onInput(String text) {
        callback.onExchange(text);
    }
}
