/*
 * Creates a MessagesViewModel, resolving its MessageRepository from the Koin scope passed in.
 */
package app.di

import app.messages.MessageRepository
import nl.teltetro.ui.message.MessagesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MessageFactory : (Scope, ParametersHolder) -> MessagesViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MessagesViewModel =
        MessagesViewModel(
            messageRepository = scope.get<MessageRepository>(),
        )
}
