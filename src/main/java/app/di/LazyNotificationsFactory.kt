/*
 * Defers the PushTokenManager lookup: each invoke resolves it from the captured scope at call
 * time.
 */
package app.di

import nl.teltetro.notifications.PushTokenManager
import org.koin.core.scope.Scope

class LazyNotificationsFactory(private val scope: Scope) : (() -> PushTokenManager) {
    override fun invoke() = scope.get<PushTokenManager>()
}
