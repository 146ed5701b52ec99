package app.di

import nl.teltetro.data.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object UserFactory : (Scope, ParametersHolder) -> UserRepository {
    /**
     * Every argument except pushManager is resolved immediately, so each needs a definition or
     * construction throws.
     */
    override fun invoke(scope: Scope, it: ParametersHolder) = UserRepository(
        store = scope.get(),
        webSocket = scope.get(),
        apiService = scope.get(),
        dataRefresher = scope.get(),
        // The push token manager is resolved on first use
        pushManager = lazy(LazyNotificationsFactory(scope)),
        qLogger = scope.get(),
        adjust = scope.get()
    )
}
