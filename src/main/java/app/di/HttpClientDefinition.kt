/*
 * Builds an OkHttpClient whose connect, read and whole-call timeouts are ten seconds each. Every
 * request passes through a UserAgentInterceptor built from the Android context.
 */
package app.di

import java.util.concurrent.TimeUnit
import nl.teltetro.data.api.interceptor.UserAgentInterceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

val HttpClientDefinition: Definition<OkHttpClient> = {
    OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(UserAgentInterceptor(androidContext()))
        .build()
}
