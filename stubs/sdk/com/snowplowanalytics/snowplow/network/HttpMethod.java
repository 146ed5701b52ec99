// Stand-in for the Snowplow Android tracker 2.x (com.snowplowanalytics:snowplow-android-tracker),
// because that package is not served here and no Snowplow collector runs here: the collector request method.
package com.snowplowanalytics.snowplow.network;

public enum HttpMethod {
    GET,
    POST
}
