/*
 * Builds a ResolvableLinkRepository for Koin, which needs only the api binding from the scope;
 * definition parameters are ignored.
 */
package app.di

import nl.teltetro.data.universalLink.ResolvableLinkRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object UniversalLinkFactory : (Scope, ParametersHolder) -> ResolvableLinkRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = ResolvableLinkRepository(
        api = scope.get()
    )
}
