// Stand-in for Google Cast (com.google.android.gms:play-services-cast-framework), because that
// package is not served here and there is no cast device here: the media options of CastOptions.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final boolean mediaSessionEnabled;
    private final NotificationOptions notificationOptions;

    private CastMediaOptions(boolean mediaSessionEnabled, NotificationOptions notificationOptions) {
        this.mediaSessionEnabled = mediaSessionEnabled;
        this.notificationOptions = notificationOptions;
    }

    public boolean getMediaSessionEnabled() {
        return mediaSessionEnabled;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public static final class Builder {
        private boolean mediaSessionEnabled = true;
        private NotificationOptions notificationOptions = new NotificationOptions();

        public Builder setMediaSessionEnabled(boolean enabled) {
            this.mediaSessionEnabled = enabled;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(mediaSessionEnabled, notificationOptions);
        }
    }
}
