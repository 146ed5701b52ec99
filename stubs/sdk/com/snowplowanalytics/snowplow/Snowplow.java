// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: a created tracker
// logs each event it is given with its namespace, app id and collector endpoint.
package com.snowplowanalytics.snowplow;

import android.content.Context;
import android.util.Log;
import com.snowplowanalytics.snowplow.configuration.Configuration;
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.controller.TrackerController;
import com.snowplowanalytics.snowplow.event.Event;

public class Snowplow {
    private static final String TAG = "Snowplow";

    private Snowplow() {
    }

    /**
     * Every call builds a new tracker and keeps none, whereas the library registers trackers by
     * namespace so they can be fetched again. createTracker reads only TrackerConfiguration and
     * ignores session and other configurations.
     */
    public static TrackerController createTracker(Context context, String namespace,
            NetworkConfiguration network, Configuration... configurations) {
        String appId = context.getPackageName();
        for (Configuration configuration : configurations) {
            if (configuration instanceof TrackerConfiguration) {
                appId = ((TrackerConfiguration) configuration).getAppId();
            }
        }
        Log.i(TAG, "tracker " + namespace + " created: app id " + appId + ", collector "
                + network.getMethod() + " " + network.getEndpoint());
        return new LoggingTracker(namespace, appId, network.getEndpoint());
    }

    private static final class LoggingTracker implements TrackerController {
        private final String namespace;
        private final String appId;
        private final String endpoint;

        LoggingTracker(String namespace, String appId, String endpoint) {
            this.namespace = namespace;
            this.appId = appId;
            this.endpoint = endpoint;
        }

        @Override
        public java.util.UUID track(Event event) {
            java.util.UUID id = java.util.UUID.randomUUID();
            // Each event is only logged, unlike the library, which stores events and sends them to
            // the collector endpoint.
            Log.i(TAG, namespace + "/" + appId + " -> " + endpoint + ": " + event.getClass().getSimpleName()
                    + " " + event.getDataPayload() + " contexts " + event.getContexts());
            return id;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        @Override
        public String getAppId() {
            return appId;
        }
    }
}
