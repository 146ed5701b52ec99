package app.di

import nl.teltetro.ui.mgp.MgpPresenter
import nl.teltetro.ui.mgp.MgpPresenter2
import nl.teltetro.ui.mgp.MgpProvider
import org.koin.dsl.module

val MgpModule = module {
    single<MgpProvider> { MgpProvider(get()) }
    // Each injection gets a new MgpPresenter2; MgpProvider stays shared.
    factory<MgpPresenter> { MgpPresenter2(get(), get()) }
}
