/*
 * Adds a tappable guide card to the given container while the guideCard setting is true, which it
 * is by default. Tapping removes the card and sets the setting to false, so later calls add
 * nothing.
 */
package com.elravan.gallerylock.tool;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

/**
 * A guide card at the top of the vault, until the user taps it away.
 */
public class GuideCardHelper {

    public static void attach(final Activity activity, final LinearLayout container) {
        // The setting is read on each call, so every attach made before the tap adds another card.
        if (!(boolean) AppSettings.get(activity, "guideCard", true)) return;
        final TextView card = new TextView(activity);
        card.setText(R.string.guideCard);
        card.setPadding(32, 24, 32, 24);
        card.setBackgroundResource(R.color.card);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(card);
                AppSettings.put(activity, "guideCard", false);
            }
        });
        container.addView(card);
    }
}
