// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: the common type of the configurations.
package com.snowplowanalytics.snowplow.configuration;

public interface Configuration {
}
