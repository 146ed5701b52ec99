/*
 * Koin definition function building an MgpRepository from the scope's api and socket bindings;
 * parameters are ignored.
 */
package app.di

import nl.teltetro.data.mgp.MgpRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MgpFactory : (Scope, ParametersHolder) -> MgpRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = MgpRepository(
        api = scope.get(),
        socket = scope.get()
    )
}
