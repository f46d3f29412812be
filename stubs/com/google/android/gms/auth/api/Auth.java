// Stand-in for Google Play services' Auth entry point (sign-in is not rebuilt): the sign-in intent
// goes to Google's sign-in screen, and a result is read back from the data that screen returns,
// the account's "email" and "photoUrl" extras.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public Intent getSignInIntent() {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("email") == null) return new GoogleSignInResult(null, null);
            String photo = data.getStringExtra("photoUrl");
            return new GoogleSignInResult(data.getStringExtra("email"), photo == null ? null : Uri.parse(photo));
        }
    }
}
