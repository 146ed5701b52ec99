package app.di

import nl.teltetro.data.user.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object UserFactory : (Scope, ParametersHolder) -> UserRepository {
    /**
     * Every argument except notificationRepository is resolved immediately, so each needs a definition or
     * construction throws.
     */
    override fun invoke(scope: Scope, it: ParametersHolder) = UserRepository(
        userStore = scope.get(),
        socket = scope.get(),
        api = scope.get(),
        userDataWiper = scope.get(),
        // The push token manager is resolved on first use
        notificationRepository = lazy(LazyNotificationsFactory(scope)),
        analyticsTracker = scope.get(),
        adjustTracker = scope.get()
    )
}
