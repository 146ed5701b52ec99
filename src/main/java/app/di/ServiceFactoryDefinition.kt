/*
 * Returns a new MessageItemState on each call, ignoring the scope and parameters.
 */
package app.di

import app.chat.state.MessageItemState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ServiceFactoryDefinition : (Scope, ParametersHolder) -> MessageItemState {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = MessageItemState()
}
