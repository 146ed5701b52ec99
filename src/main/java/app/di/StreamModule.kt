/*
 * Registers one StreamLiveData, built from a resolved dependency and the Koin Android context.
 */
package app.di

import nl.teltetro.stream.StreamLiveData
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val StreamModule = module {
    single<StreamLiveData> { StreamLiveData(get(), androidContext()) }
}
