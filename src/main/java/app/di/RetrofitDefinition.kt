/*
 * Assembles a Retrofit instance with a base URL from a system property or a built-in default, a
 * copy of the "retrofitOkHttp" client, three converter factories and an RxJava 2 call adapter that
 * subscribes calls on the io scheduler.
 */
package app.di

import app.net.date.AnnotatedBodyConverterFactory
import app.net.date.DateConverterFactory
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import io.reactivex.schedulers.Schedulers
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitDefinition : (Scope, ParametersHolder) -> Retrofit {

    /**
     * Converter factories are tried in the order added, so the annotated-body and date converters
     * get first choice before Moshi, which accepts any type.
     */
    override operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): Retrofit =
            Retrofit.Builder()
                    .baseUrl(System.getProperty("nl.teltetro.api", "https://api.radio.example/2.7/"))
                    .client(scope.get<OkHttpClient>(named("retrofitOkHttp")).newBuilder().build())
                    .addConverterFactory(AnnotatedBodyConverterFactory.create())
                    .addConverterFactory(DateConverterFactory.create("yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
                    .addConverterFactory(MoshiConverterFactory.create(scope.get()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()

}
