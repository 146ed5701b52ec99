/*
 * Koin definition function that builds a MessageRepository, resolving all ten constructor
 * arguments from the scope by type; definition parameters are ignored, so each argument needs its
 * own binding.
 */
package app.di

import app.messages.MessageRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AppUiFactory : (Scope, ParametersHolder) -> MessageRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = MessageRepository(
        context = scope.get(),
        apiService = scope.get(),
        userStore = scope.get(),
        lastSeenMessage = scope.get(),
        messageItemState = scope.get(),
        dao = scope.get(),
        ws = scope.get(),
        qLogger = scope.get(),
        adjust = scope.get(),
        contentResolver = scope.get()
    )
}
