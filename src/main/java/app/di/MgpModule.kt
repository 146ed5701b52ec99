package app.di

import nl.teltetro.ui.mgp.MgpPresenter
import nl.teltetro.ui.mgp.MgpPresenterImpl
import nl.teltetro.ui.mgp.MgpProvider
import org.koin.dsl.module

val MgpModule = module {
    single<MgpProvider> { MgpProvider(get()) }
    // Each injection gets a new MgpPresenterImpl; MgpProvider stays shared.
    factory<MgpPresenter> { MgpPresenterImpl(get(), get()) }
}
