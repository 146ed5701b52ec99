/*
 * Builds a MessageViewModel for Koin from five dependencies, each found in the scope by the type
 * of the matching constructor parameter, so every type must be registered.
 */
package app.di

import nl.teltetro.ui.message.MessageViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MessageViewModelDefinition : (Scope, ParametersHolder) -> MessageViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): MessageViewModel {

        return MessageViewModel((scope.get()), (scope.get()), (scope.get()), (scope.get()), (scope.get()))
    }

    companion object {

        val instance: MessageViewModelDefinition = MessageViewModelDefinition()
    }
}
