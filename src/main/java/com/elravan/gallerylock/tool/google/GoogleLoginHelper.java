package com.elravan.gallerylock.tool.google;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Google sign-in: login starts it for result 9001, handleSignInResult reads the answer.
 */
public class GoogleLoginHelper {
    private static final GoogleLoginHelper instance = new GoogleLoginHelper();

    public interface LoginCallback {
        void onSuccess(String email, Uri photoUrl);

        void onFailure();
    }

    public static GoogleLoginHelper getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(), 9001);
    }

    public void handleSignInResult(GoogleSignInResult result, LoginCallback callback) {
        if (result != null && result.isSuccess()) {
            callback.onSuccess(result.getEmail(), result.getPhotoUrl());
        } else {
            callback.onFailure();
        }
    }

    /** Closes the sign-in screen that login started, if it is still open. */
    public void dismissLoginState(Activity activity) {
        activity.finishActivity(9001);
    }
}
