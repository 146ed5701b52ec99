// Stand-in for the Adjust SDK's AdjustEvent (com.adjust.sdk:adjust-android), because that package
// is not served here: an event identified by its token.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
