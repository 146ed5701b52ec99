/*
 * Koin definition function producing a PollRepository from the scope's api, socket and poll store;
 * definition parameters are unused.
 */
package app.di

import nl.teltetro.data.poll.PollRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PollFactory : (Scope, ParametersHolder) -> PollRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = PollRepository(
        api = scope.get(),
        socket = scope.get(),
        pollStore = scope.get()
    )
}
