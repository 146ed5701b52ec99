/*
 * Builds one User-Agent string from the app name, fixed version and package values, and the
 * device's OS and hardware fields, then attaches it to every request passing through.
 */
package nl.teltetro.data.api.interceptor

import android.content.Context
import android.os.Build
import nl.teltetro.app.R
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(context: Context) : Interceptor {

    companion object {
        /**
         * Reads the Build fields at call time, so the string reflects the running device; only the
         * app name comes from resources.
         */
        fun buildUserAgent(context: Context): String {
            val name = context.getString(R.string.app_name)
            val ver = "7.6.5"
            val packageId = "nl.teltetro.app"

            val osVer = Build.VERSION.RELEASE
            val osSdk = Build.VERSION.SDK_INT
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val okHttpVer = "4.9.1"

            // Example: "<app name>/7.6.5 (nl.teltetro.app; build:21730; Android 11; Sdk:30;
            // Manufacturer:X; Model: Y) OkHttp/4.9.1".
            return "$name/$ver (" +
                    "$packageId; " +
                    "build:21730; " +
                    "Android $osVer; Sdk:$osSdk; Manufacturer:$manufacturer; Model: $model) OkHttp/$okHttpVer"
        }

    }

    /**
     * Built once on the first request and reused after that; the constructor's context stays
     * captured until then.
     */
    private val userAgent: String by lazy { buildUserAgent(context) }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
                chain.request().newBuilder()
                        .addHeader("User-Agent", userAgent)
                        .build()
        )
    }

}
