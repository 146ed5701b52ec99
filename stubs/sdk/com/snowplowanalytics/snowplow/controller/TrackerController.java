// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: the tracker the app sends its events to.
package com.snowplowanalytics.snowplow.controller;

import com.snowplowanalytics.snowplow.event.Event;
import java.util.UUID;

public interface TrackerController {
    UUID track(Event event);

    String getNamespace();

    String getAppId();
}
