package app.di

import app.ads.AdUrlBuilder
import app.ads.UrlBuilder
import nl.teltetro.analytics.settings.AnalyticsSettings
import nl.teltetro.analytics.settings.DefaultAnalyticsSettings
import nl.teltetro.analytics.startup.AnalyticsConfig
import nl.teltetro.analytics.startup.AnalyticsTracker
import nl.teltetro.analytics.startup.DefaultAnalyticsTracker
import nl.teltetro.data.tabbar.TabBarItem
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

private val analyticsModule = module {
    // factory builds a new config on each lookup, unlike the singles here.
    factory { AnalyticsConfig("YOUR_APP_TOKEN", null, null, null, null) }

    single<AnalyticsTracker> { DefaultAnalyticsTracker(get(), get(), get()) }
}

private val settingsModule = module {
    single<AnalyticsSettings> { DefaultAnalyticsSettings }
}

private val accountModule = module {
    single<UrlBuilder> { AdUrlBuilder(androidContext(), get(), get()) }
}

private val tabBarModule = module {
    // Array order is the on-screen tab order, left to right; it is built once.
    single {
        arrayOf<TabBarItem>(
            TabBarItem.LeftTab,
            TabBarItem.LeftCenterTab,
            TabBarItem.CenterTab,
            TabBarItem.rightCenterTab(),
            TabBarItem.RightTab
        )
    }
}

/**
 * AdUrlBuilder needs androidContext(), so Koin must be started with an Android context.
 */
val appModules: List<Module> = listOf(
    analyticsModule,
    settingsModule,
    accountModule,
    tabBarModule
)
