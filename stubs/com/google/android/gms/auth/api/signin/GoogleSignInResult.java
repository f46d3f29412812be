// Stand-in for Google Play services' GoogleSignInResult: success when an account's email came back.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInResult {
    private final String email;
    private final Uri photoUrl;

    public GoogleSignInResult(String email, Uri photoUrl) {
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public boolean isSuccess() {
        return email != null;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
