/*
 * Offers one purchase, "premium", from the buy button. When BillingService.purchase reports
 * success, the flag is stored through AdHelper and also set on the static AdHelper.premium, a
 * toast confirms it and the screen closes. Otherwise a toast says it was not paid and the screen
 * stays open for another try.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.client.BillingService;
import com.elravan.gallerylock.tool.AdHelper;
import com.smart.tools.gallerylock.R;

/**
 * Premium: no ads. Buying asks the app store's billing; premium is set only when it is paid.
 */
public class AdvancedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advanced);
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BillingService.purchase("premium")) {
                    AdHelper.setPremium(AdvancedActivity.this, true);
                    // The stored setting and the static field are both set, so code that reads
                    // either one sees premium in this run.
                    AdHelper.premium = true;
                    Toast.makeText(AdvancedActivity.this, R.string.paid, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AdvancedActivity.this, R.string.notPaid, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
