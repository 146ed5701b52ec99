/*
 * Creates the SocketApi implementation from Scarlet, which backs the interface's methods with
 * websocket messages and streams.
 */
package app.di

import com.tinder.scarlet.Scarlet
import nl.teltetro.data.api.SocketApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SocketApiDefinition : (Scope, ParametersHolder) -> SocketApi {
    override operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): SocketApi =
            scope.get<Scarlet>().create(SocketApi::class.java)
}
