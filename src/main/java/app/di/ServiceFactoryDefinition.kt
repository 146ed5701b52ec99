package app.di

import app.chat.state.MessageItemState

internal object ServiceFactoryDefinition : (m.a.c.m.a, m.a.c.j.a) -> MessageItemState {
    /**
     * Takes nothing from the scope, and a new state is built on each invocation.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a) = MessageItemState()
}
