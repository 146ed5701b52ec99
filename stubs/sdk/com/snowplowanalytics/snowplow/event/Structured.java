// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: a structured event (category, action, label).
package com.snowplowanalytics.snowplow.event;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Structured extends AbstractEvent {
    public final String category;
    public final String action;
    public String label;

    public Structured(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Map<String, Object> getDataPayload() {
        Map<String, Object> payload = new HashMap<>();
        payload.put("se_ca", category);
        payload.put("se_ac", action);
        if (label != null) payload.put("se_la", label);
        return payload;
    }

    /**
     * The library's structured event also carries a property and a numeric value (se_pr, se_va),
     * whereas this stub's builder and payload hold only category, action and label.
     */
    public static class Builder {
        private String category;
        private String action;
        private String label;
        private List<SelfDescribingJson> customContext;

        public Builder category(String category) { this.category = category; return this; }
        public Builder action(String action) { this.action = action; return this; }
        public Builder label(String label) { this.label = label; return this; }
        public Builder customContext(List<SelfDescribingJson> customContext) { this.customContext = customContext; return this; }

        public Structured build() {
            if (category == null || category.isEmpty()) throw new IllegalArgumentException("category cannot be empty");
            if (action == null || action.isEmpty()) throw new IllegalArgumentException("action cannot be empty");
            Structured event = new Structured(category, action);
            event.label = label;
            if (customContext != null) event.customContexts.addAll(customContext);
            return event;
        }
    }
}
