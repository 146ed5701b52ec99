/*
 * Builds one Retrofit client for the Instagram API and exposes the ApiMarker service created from
 * it. Both are Koin singletons, and the client takes its OkHttpClient and Moshi from the
 * container.
 */
package app.di

import com.squareup.moshi.Moshi
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import nl.teltetro.data.api.ApiMarker
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiModule = module {

    single<ApiMarker> {
        get<Retrofit>(named("instagramApi")).create(ApiMarker::class.java)
    }

    // Calls made through this adapter subscribe on the IO scheduler by default. The named
    // qualifier must match the lookup above, or that lookup fails to resolve.
    single<Retrofit>(qualifier = named("instagramApi")) {
        Retrofit.Builder()
            .baseUrl("https://api.instagram.com/")
            .client(get())
            .addConverterFactory(
                MoshiConverterFactory.create(
                    get<Moshi>()
                )
            ).addCallAdapterFactory(
                RxJava2CallAdapterFactory.createWithScheduler(
                    Schedulers.io()
                )
            )
            .build()
    }
}
