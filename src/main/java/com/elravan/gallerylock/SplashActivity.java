package com.elravan.gallerylock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the vault after the code was entered.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
