/*
 * Declares Koin bindings for tracking, analytics settings, URL building and tab bar items, and
 * gathers them into appModules. Each single is built once on first lookup and then shared, and
 * each get() argument is resolved by type from the loaded modules.
 */
package app.di

import app.ads.AdUrlBuilder
import app.ads.UrlBuilder
import nl.teltetro.analytics.settings.AnalyticsSettings
import nl.teltetro.analytics.settings.DefaultAnalyticsSettings
import nl.teltetro.analytics.adjust.AdjustTracker
import nl.teltetro.analytics.adjust.AdjustTrackerImpl
import nl.teltetro.analytics.adjust.QAdjustConfig
import nl.teltetro.analytics.startup.NoopStartupTask
import nl.teltetro.analytics.startup.StartupTask
import nl.teltetro.data.tabbar.TabBarItem
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

private val adjustModule = module {
    // As a factory, every lookup of the config builds a new instance.
    factory { QAdjustConfig("YOUR_APP_TOKEN", null, null, null, null) }

    single<AdjustTracker> { AdjustTrackerImpl(get(), get(), get()) }

    // No start-up work is needed; QApp still runs whatever is bound here.
    single<StartupTask> { NoopStartupTask }
}

private val analyticsSettingsModule = module {
    single<AnalyticsSettings> { DefaultAnalyticsSettings }
}

private val accountModule = module {
    // androidContext() only resolves if an Android context was registered when Koin started.
    single<UrlBuilder> { AdUrlBuilder(androidContext(), get(), get()) }
}

private val tabBarItemsModule = module {
    single {
        // As a single, the one TabBarItemDynamic instance made here is shared.
        arrayOf<TabBarItem>(
            TabBarItem.TabBarItemHome,
            TabBarItem.TabBarItemVideos,
            TabBarItem.TabBarItemListen,
            TabBarItem.TabBarItemDynamic(),
            TabBarItem.TabBarItemMessages
        )
    }
}

val appModules: List<Module> = listOf(
    adjustModule,
    analyticsSettingsModule,
    accountModule,
    tabBarItemsModule
)
