// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: a screen view event.
package com.snowplowanalytics.snowplow.event;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ScreenView extends AbstractEvent {
    public final String name;
    public final String id;
    public String type;
    public String previousName;

    public ScreenView(String name) {
        this.name = name;
        this.id = UUID.randomUUID().toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Map<String, Object> getDataPayload() {
        Map<String, Object> payload = new HashMap<>();
        payload.put("name", name);
        payload.put("id", id);
        if (type != null) payload.put("type", type);
        if (previousName != null) payload.put("previousName", previousName);
        return payload;
    }

    /**
     * The library's builder can also set the id, the previous id, the previous type and the
     * transition type. This builder has none of these, so the id is always a fresh random UUID.
     */
    public static class Builder {
        private String name;
        private String type;
        private String previousName;
        private List<SelfDescribingJson> customContext;

        public Builder name(String name) { this.name = name; return this; }
        public Builder type(String type) { this.type = type; return this; }
        public Builder previousName(String previousName) { this.previousName = previousName; return this; }
        public Builder customContext(List<SelfDescribingJson> customContext) { this.customContext = customContext; return this; }

        public ScreenView build() {
            if (name == null) throw new IllegalArgumentException("name cannot be null");
            ScreenView event = new ScreenView(name);
            event.type = type;
            event.previousName = previousName;
            if (customContext != null) event.customContexts.addAll(customContext);
            return event;
        }
    }
}
