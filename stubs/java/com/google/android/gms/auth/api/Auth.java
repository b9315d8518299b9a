/*
 * Stand-in for com.google.android.gms.auth.api.Auth of Google Play services auth
 * (play-services-auth), which is not served; the result and account types come from the served
 * play-services-basement 8.4.0. Written from the app's calls: reading the result of a Google
 * sign-in screen, starting it and signing out. With the sign-in service absent no sign-in can have happened, so every result
 * is a failure with status SERVICE_MISSING and no account.
 */
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Auth {

    private Auth() {
    }

    public static final class GoogleSignInApi {

        private GoogleSignInApi() {
        }

        /** The sign-in screen's intent; with Play services absent no app answers it. */
        public static Intent getSignInIntent(Activity activity) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        /** No account can be signed in, so there is nothing to sign out. */
        public static void signOut(Activity activity) {
        }

        public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // The intent is ignored, unlike the library, which reads the account and status from
            // it.
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SERVICE_MISSING));
        }
    }
}
