/*
 * Builds a UniversalLinkResolver from the ResolvableLinkRepository and TabBarRepository found in
 * the scope; both are resolved when this runs, so a missing one makes the build fail.
 */
package app.di

import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.universalLink.ResolvableLinkRepository
import nl.teltetro.data.universalLink.UniversalLinkResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UniversalLinkDefinition : (Scope, ParametersHolder) -> UniversalLinkResolver {
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        UniversalLinkResolver(
            scope.get<ResolvableLinkRepository>(),
            scope.get<TabBarRepository>()
        )
}
