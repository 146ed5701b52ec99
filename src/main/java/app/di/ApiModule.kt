package app.di

import d.l.a.s
import nl.teltetro.data.api.ApiMarker
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiModule = module {

    single<ApiMarker> {
        // Needs the "instagramApi" qualifier; an unqualified Retrofit lookup won't match.
        get<Retrofit>(named("instagramApi")).create(ApiMarker::class.java)
    }

    // Retrofit requires the base URL to end with "/".
    single<Retrofit>(qualifier = named("instagramApi")) {
        Retrofit.Builder()
            .baseUrl("https://api.instagram.com/")
            .client(get())
            .addConverterFactory(
                n.a0.a.a.g(
                    get<s>()
                )
            ).addCallAdapterFactory(
                n.z.a.h_2.d(
                    f.a.i0.a.c()
                )
            )
            .build()
    }
}
