/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics of Firebase Analytics, which is not
 * served. Written from the app's only call, getInstance(): one instance for the application. The
 * app logs no event through it, so it holds nothing else.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
