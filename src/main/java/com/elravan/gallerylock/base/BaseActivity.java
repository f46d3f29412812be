/*
 * A base for screens built on FragmentActivity. onCreate creates a GoogleApiClient whose callbacks
 * forward to the overridable onConnected, onConnectionSuspended and onConnectionFailed hooks. The
 * client connects in onStart and disconnects in onStop. Subclasses implement initViews and can use
 * helpers for finding views, short toasts and a single loading dialog.
 */
package com.elravan.gallerylock.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The app's screens: view binding in initViews, toasts, a loading dialog, and the Drive client,
 * which connects while the screen is started.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Created in BaseActivity.onCreate, so a subclass can use it once super.onCreate has returned.
     */
    protected GoogleApiClient apiClient;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each callback calls the overridable method of the same name, so subclasses never touch
        // the listener objects.
        apiClient = new GoogleApiClient(this, new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                BaseActivity.this.onConnected(connectionHint);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                BaseActivity.this.onConnectionSuspended(cause);
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                BaseActivity.this.onConnectionFailed(result);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on each start, after super.onStart.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, the reverse of the order in onStart.
        apiClient.disconnect();
        super.onStop();
    }

    /** Binds the views of the content view. */
    protected abstract void initViews();

    protected View findView(int id) {
        return findViewById(id);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading(String title, String message) {
        // Closes any dialog still shown, so at most one loading dialog exists at a time.
        dismissLoading();
        loadingDialog = ProgressDialog.show(this, title, message);
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        // Cleared even when the dialog was not showing, so a repeat call does nothing.
        loadingDialog = null;
    }

    /** Draws the content again. */
    protected void refreshContent() {
        // Only asks the decor view to redraw; no data is loaded again.
        getWindow().getDecorView().invalidate();
    }

    /**
     * The default hooks only log; a subclass overrides them to act on the connection state.
     */
    protected void onConnected(Bundle bundle) {
        Log.d("BaseActivity", "Drive connected");
    }

    protected void onConnectionSuspended(int cause) {
        Log.d("BaseActivity", "Drive suspended " + cause);
    }

    protected void onConnectionFailed(ConnectionResult result) {
        Log.d("BaseActivity", "Drive failed " + result.getErrorCode());
    }
}
