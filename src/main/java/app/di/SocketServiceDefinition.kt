/*
 * Builds a SubscriptionManager from two dependencies that Koin resolves by the constructor's
 * parameter types in the current scope.
 */
package app.di

import nl.teltetro.data.websocket.SubscriptionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SocketServiceDefinition : (Scope, ParametersHolder) -> SubscriptionManager {
    override operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): SubscriptionManager =
            SubscriptionManager(
                    scope.get(),
                    scope.get()
            )
}
