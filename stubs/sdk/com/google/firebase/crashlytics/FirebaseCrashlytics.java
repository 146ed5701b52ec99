// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), because that
// package is not served here and its service cannot run here: it logs what the app records.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal recorded", throwable);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
