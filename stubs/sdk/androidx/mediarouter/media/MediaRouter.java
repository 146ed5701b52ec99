// Stand-in for AndroidX MediaRouter (androidx.mediarouter:mediarouter), because that package is
// not served here and there are no media routes (Bluetooth, cast or TV devices) here: the only
// route is the phone's own speaker, which is always the selected one.
package androidx.mediarouter.media;

import android.content.Context;

public final class MediaRouter {
    private static MediaRouter instance;
    private final RouteInfo defaultRoute = new RouteInfo("Phone", RouteInfo.DEVICE_TYPE_UNKNOWN, true, false);

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not be null");
        if (instance == null) instance = new MediaRouter();
        return instance;
    }

    public RouteInfo getSelectedRoute() {
        return defaultRoute;
    }

    public static class RouteInfo {
        public static final int DEVICE_TYPE_UNKNOWN = 0;
        public static final int DEVICE_TYPE_TV = 1;

        private final String name;
        private final int deviceType;
        private final boolean deviceSpeaker;
        private final boolean bluetooth;

        RouteInfo(String name, int deviceType, boolean deviceSpeaker, boolean bluetooth) {
            this.name = name;
            this.deviceType = deviceType;
            this.deviceSpeaker = deviceSpeaker;
            this.bluetooth = bluetooth;
        }

        public String getName() {
            return name;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public boolean isDeviceSpeaker() {
            return deviceSpeaker;
        }

        public boolean isBluetooth() {
            return bluetooth;
        }
    }
}
