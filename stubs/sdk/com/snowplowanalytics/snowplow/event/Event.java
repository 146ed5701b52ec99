// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: an event with its data and custom contexts.
package com.snowplowanalytics.snowplow.event;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import java.util.List;
import java.util.Map;

public interface Event {
    Map<String, Object> getDataPayload();

    List<SelfDescribingJson> getContexts();
}
