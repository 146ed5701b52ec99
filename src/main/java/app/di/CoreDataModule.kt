/*
 * Declares one Koin module of singletons for the REST and websocket networking layer; each binding
 * hands construction to a separate definition object, and Koin builds one shared instance on first
 * lookup.
 */
package app.di

import com.squareup.moshi.Moshi
import com.tinder.scarlet.Scarlet
import retrofit2.Retrofit
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.api.SocketApi
import nl.teltetro.data.websocket.SubscriptionManager
import nl.teltetro.stream.LifecycleHolder
import org.koin.core.qualifier.named
import org.koin.dsl.module

val CoreDataModule = module {
    // The type argument is the lookup key, whatever the definition's concrete return type.
    single<SubscriptionManager>(definition = SocketServiceDefinition)
    single<ApiService>(definition = RestApiDefinition)
    // Only lookups naming "qApi" find this binding; a plain request for Retrofit does not.
    single<Retrofit>(
        qualifier = named("qApi"),
        definition = RetrofitDefinition
    )
    single<Moshi>(definition = MoshiDefinition)
    single<LifecycleHolder>(definition = StreamDefinition)
    single<Scarlet>(definition = ScarletBuilderDefinition)
    single<SocketApi>(definition = SocketApiDefinition)
}
