package app.di

import com.tinder.scarlet.Scarlet
import nl.teltetro.data.api.SocketApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SocketApiDefinition {
    /**
     * Requires an unqualified Scarlet definition to build the socket interface from.
     */
    operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): SocketApi =
            scope.get<Scarlet>().create(SocketApi::class.java)
}
