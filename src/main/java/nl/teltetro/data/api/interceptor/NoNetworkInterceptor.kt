/*
 * Fails a call with NoNetworkException before anything is sent when the device reports no network
 * connection.
 */
package nl.teltetro.data.api.interceptor

import android.content.Context
import app.util.isNetworkConnected
import nl.teltetro.data.exception.NoNetworkException
import okhttp3.Interceptor
import okhttp3.Response

class NoNetworkInterceptor constructor(context: Context) : Interceptor {

    /**
     * Keeping the application context avoids holding a shorter-lived one.
     */
    private val appContext: Context = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!appContext.isNetworkConnected()) {
            throw NoNetworkException
        }
        return chain.proceed(chain.request())
    }

}
