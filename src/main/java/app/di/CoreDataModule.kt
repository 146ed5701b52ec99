package app.di

import d.l.a.s
import d.m.b.f_2
import n.u
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.api.SocketApi
import nl.teltetro.data.websocket.SubscriptionManager
import nl.teltetro.stream.LifecycleHolder
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each single builds one shared instance, created on its first lookup.
 */
val CoreDataModule = module {
    single<SubscriptionManager>(definition = SocketServiceDefinition)
    single<ApiService>(definition = ApiServiceDefinition)
    // Only lookups naming "qApi" find this binding; a plain request for u does not.
    single<u>(
        qualifier = named("qApi"),
        definition = QApiDefinition
    )
    single<s>(definition = AppSettingsDefinition)
    single<LifecycleHolder>(definition = LifecycleHolderDefinition)
    single<f_2>(definition = PlaybackServiceDefinition)
    single<SocketApi>(definition = SocketApiDefinition)
}
