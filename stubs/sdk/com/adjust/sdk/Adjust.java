// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), because that package is not
// served here and Adjust's servers cannot be reached: it keeps the enabled switch and logs the
// configuration, lifecycle and events the app gives it (events only while enabled, as the real SDK
// sends nothing while disabled).
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static boolean enabled = true;
    private static AdjustConfig config;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "started: app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "event " + event.eventToken + " dropped: Adjust not started");
        } else if (!enabled) {
            Log.i(TAG, "event " + event.eventToken + " not sent: tracking disabled");
        } else {
            Log.i(TAG, "event " + event.eventToken);
        }
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        Log.i(TAG, "tracking " + (isEnabled ? "enabled" : "disabled"));
    }

    public static void onResume() {
        Log.d(TAG, "session resumed");
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }
}
