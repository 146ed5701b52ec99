// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: data with the schema that describes it.
package com.snowplowanalytics.snowplow.payload;

import java.util.HashMap;
import java.util.Map;

public class SelfDescribingJson {
    private final Map<String, Object> payload = new HashMap<>();

    public SelfDescribingJson(String schema, Object data) {
        payload.put("schema", schema);
        payload.put("data", data);
    }

    public Map<String, Object> getMap() {
        return payload;
    }

    @Override
    public String toString() {
        return payload.toString();
    }
}
