// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: the app id and the tracker's on/off options.
package com.snowplowanalytics.snowplow.configuration;

public class TrackerConfiguration implements Configuration {
    private final String appId;
    public boolean base64encoding = true;
    public boolean applicationContext = true;
    public boolean platformContext = true;
    public boolean geoLocationContext = false;
    public boolean sessionContext = true;
    public boolean screenContext = true;
    public boolean screenViewAutotracking = true;
    public boolean lifecycleAutotracking = false;
    public boolean installAutotracking = true;
    public boolean exceptionAutotracking = true;
    public boolean diagnosticAutotracking = false;

    public TrackerConfiguration(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * These setters only store flags. Snowplow.createTracker reads nothing here but getAppId, so
     * enabling contexts or autotracking adds no events or contexts, whereas the library acts on
     * them.
     */
    public TrackerConfiguration base64encoding(boolean value) { base64encoding = value; return this; }
    public TrackerConfiguration applicationContext(boolean value) { applicationContext = value; return this; }
    public TrackerConfiguration platformContext(boolean value) { platformContext = value; return this; }
    public TrackerConfiguration geoLocationContext(boolean value) { geoLocationContext = value; return this; }
    public TrackerConfiguration sessionContext(boolean value) { sessionContext = value; return this; }
    public TrackerConfiguration screenContext(boolean value) { screenContext = value; return this; }
    public TrackerConfiguration screenViewAutotracking(boolean value) { screenViewAutotracking = value; return this; }
    public TrackerConfiguration lifecycleAutotracking(boolean value) { lifecycleAutotracking = value; return this; }
    public TrackerConfiguration installAutotracking(boolean value) { installAutotracking = value; return this; }
    public TrackerConfiguration exceptionAutotracking(boolean value) { exceptionAutotracking = value; return this; }
    public TrackerConfiguration diagnosticAutotracking(boolean value) { diagnosticAutotracking = value; return this; }
}
