package com.elravan.gallerylock.tool.google;

import android.app.Dialog;
import android.content.Context;

/**
 * Explains the Google account's use; its content is layout_google_guide, and a touch outside
 * closes it.
 */
public class GoogleGuideDialog extends Dialog {

    public GoogleGuideDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }
}
