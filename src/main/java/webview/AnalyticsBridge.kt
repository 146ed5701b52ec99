/*
 * Receives analytics JSON from the login page's JavaScript, parses it with Moshi and hands the
 * events to an optional AnalyticsListener.
 */
package webview

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

class AnalyticsBridge(private val mContext: Context, private val listener: AnalyticsListener?) {

    private val adapter: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java)

    @JavascriptInterface
    fun sendAnalytics(analyticsData: String?) {
        // A null string from the page is ignored and the listener is not called.
        if (analyticsData != null) {
            try {
                // Moshi reads the JSON into Any. A top-level array becomes a List. Anything else,
                // including JSON null, falls back to an empty list that is still delivered. The
                // cast does not check element types.
                val events = adapter.fromJson(analyticsData) as? List< Map<String,Map<String,String>> > ?: emptyList()
                listener?.onAnalyticsEvents(events)
            } catch (e: Exception) {
                // Malformed JSON, or an exception thrown by the listener, is logged and dropped,
                // so nothing propagates back into the page.
                Log.e("PIPOIDC_MODULE", "Exception while sending analyticsData to analyticsDelegate: ${e.message}", e)
            }
        }
    }
}
