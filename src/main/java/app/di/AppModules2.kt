/*
 * Declares the app's Koin dependency modules; most are empty, while the tab bar, analytics and
 * player modules bind concrete types. `factory` definitions build a new instance on every request,
 * and `single` definitions build one shared instance on first request. Each `get<T>()` must be
 * resolvable from the loaded modules when the definition is requested.
 */
package app.di

import android.content.ComponentName
import android.content.Context
import app.util.getCastContext
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import nl.garnolin.gtm.snowplow.SnowplowEndpointProvider
import nl.garnolin.gtm.snowplow.SnowplowSchemaProvider
import nl.garnolin.gtm.snowplow.SnowplowTracker
import nl.garnolin.gtm.snowplow.SchemaProvider
import nl.garnolin.gtm.snowplow.UrlProvider
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.analytics.FirebaseAnalyticsTracker
import nl.teltetro.data.remoteConfig.RemoteConfigRefresher
import nl.teltetro.data.tabbar.TabBarItemsRefresher
import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.user.UserStore
import nl.teltetro.data.user.consent.ConsentRepository
import nl.teltetro.stream.MediaSessionConnection
import nl.teltetro.stream.StreamService
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val tabBarModule = module {
    factory { TabBarItemsRefresher(get<TabBarRepository>()) }
}
val authModule = module {
}
val sessionModule = module {
}
val networkModule = module {
}
val analyticsModule = module {
    // Bound to the `AnalyticsTracker` interface, so consumers inject the interface rather than the
    // Firebase class.
    single<AnalyticsTracker> { FirebaseAnalyticsTracker(androidContext(), get<UserStore>()) }
    single<UrlProvider> { SnowplowEndpointProvider() }
    single<SchemaProvider> { SnowplowSchemaProvider() }
    single { RemoteConfigRefresher() }
    // Resolves the `UrlProvider` and `SchemaProvider` bindings declared just above by their
    // interface types.
    single {
        SnowplowTracker(
            get<Context>(),
            get<ConsentRepository>(),
            get<UrlProvider>(),
            get<SchemaProvider>(),
            true
        )
    }
}
val settingsModule = module {
}
val consentModule = module {
}
val featureFlagModule = module {
}
val playbackModule = module {
}
val navigationModule = module {
}
val playerModule = module {
    factory<RenderersFactory> { DefaultRenderersFactory(androidContext()) }
    factory<DataSource.Factory> {
        // Network reads go through the injected `OkHttpClient`, wrapped by
        // `DefaultDataSourceFactory`.
        DefaultDataSourceFactory(androidContext(), OkHttpDataSourceFactory(get<OkHttpClient>(), null))
    }
    // Callers must request this player with the `MediaType.Audio` qualifier, and each request
    // builds a separate player.
    factory(named(MediaType.Audio)) {
        val player = SimpleExoPlayer.Builder(androidContext(), get<RenderersFactory>()).build()
        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
        // Passing `true` lets the player manage audio focus itself.
        player.setAudioAttributes(audioAttributes, true)
        // Pauses playback when audio output becomes noisy, for example when headphones are
        // unplugged.
        player.setHandleAudioBecomingNoisy(true)
        // Keeps wake and Wi-Fi locks while playing, so streaming continues with the screen off.
        player.setWakeMode(C.WAKE_MODE_NETWORK)
        player
    }
    factory<Lazy<CastPlayer?>> {
        // No cast player when no cast context is available
        val castContext = androidContext().getCastContext()
        // `lazyOf` wraps an already computed value, so the cast player is created when this
        // factory runs, not on first access.
        lazyOf(if (castContext != null) CastPlayer(castContext) else null)
    }
    // One shared connection to `StreamService` for the whole app.
    single { MediaSessionConnection(androidContext(), ComponentName(androidContext(), StreamService::class.java)) }
}
val contentModule = module {
}
val downloadModule = module {
}
val profileModule = module {
}
val storageModule = module {
}
val imageModule = module {
}
val searchModule = module {
}
val radioModule = module {
}
val notificationModule = module {
}
