package app.di

import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.universalLink.ResolvableLinkRepository
import nl.teltetro.data.universalLink.UniversalLinkResolver

internal object UniversalLinkDefinition : (m.a.c.m.a, m.a.c.j.a) -> UniversalLinkResolver {
    /**
     * Both repositories are resolved right away at construction, so they must already be
     * registered under their unqualified types.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a) =
        UniversalLinkResolver(
            scope.g<ResolvableLinkRepository>(ResolvableLinkRepository::class, null, null),
            scope.g<TabBarRepository>(TabBarRepository::class, null, null)
        )
}
