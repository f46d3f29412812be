// Stand-in for Google Play services' ConnectionResult: an error code and, when the user can fix it,
// the intent that does so.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int INTERNAL_ERROR = 8;
    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
