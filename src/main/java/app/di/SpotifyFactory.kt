/*
 * Builds the SpotifyConnector from the ApiService and UserStore that the calling scope resolves.
 */
package app.di

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.user.UserStore
import nl.teltetro.data.spotify.SpotifyConnector
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SpotifyFactory : Function2<Scope, ParametersHolder, SpotifyConnector> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SpotifyConnector {
        // ApiService is resolved before UserStore; when those are singletons, the connector shares
        // them with every other consumer.
        return  SpotifyConnector(scope.get<ApiService>(), scope.get<UserStore>())
    }
}
