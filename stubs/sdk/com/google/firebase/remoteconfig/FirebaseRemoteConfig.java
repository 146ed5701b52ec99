// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), because that package
// is not served here and Google's config service cannot be reached: no remote values exist, so
// every key reads as the empty string (as the real SDK does for a key without a value), and a
// fetch activates nothing.
package com.google.firebase.remoteconfig;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }

    /** Fetches and activates the remote values; with no config service here nothing changes. */
    public Task<Boolean> fetchAndActivate() {
        Log.i(TAG, "fetchAndActivate: no config service here, nothing activated");
        return Tasks.forResult(false);
    }
}
