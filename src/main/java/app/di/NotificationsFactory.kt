/*
 * Koin definition function that constructs a PushTokenManager from four scope-resolved
 * dependencies, among them a work manager; definition parameters are ignored.
 */
package app.di

import nl.teltetro.notifications.PushTokenManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NotificationsFactory : (Scope, ParametersHolder) -> PushTokenManager {
    override fun invoke(scope: Scope, it: ParametersHolder) = PushTokenManager(
        api = scope.get(),
        notificationStore = scope.get(),
        userStore = scope.get(),
        workManager = scope.get()
    )
}
