// Stand-in for Google Play services' GoogleApiClient with the Drive API (the Drive is not rebuilt):
// the Drive's files are kept in the local folder files/drive, and connecting succeeds when that
// folder can be used.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final File driveFolder;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        driveFolder = new File(context.getFilesDir(), "drive");
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (driveFolder.isDirectory() || driveFolder.mkdirs()) {
            callbacks.onConnected(null);
        } else {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null));
        }
    }

    public void disconnect() {
    }

    public File getDriveFolder() {
        return driveFolder;
    }
}
