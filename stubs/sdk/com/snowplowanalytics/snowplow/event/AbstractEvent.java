// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: the custom contexts every event carries.
package com.snowplowanalytics.snowplow.event;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEvent implements Event {
    protected final List<SelfDescribingJson> customContexts = new ArrayList<>();

    @Override
    public List<SelfDescribingJson> getContexts() {
        return customContexts;
    }
}
