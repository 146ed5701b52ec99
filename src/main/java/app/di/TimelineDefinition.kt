package app.di

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.timeline.TimelineFetcher
import nl.teltetro.data.user.consent.ConsentRepository

internal object TimelineDefinition : (m.a.c.m.a, m.a.c.j.a) -> TimelineFetcher {
    /**
     * Both dependencies are resolved right away at construction, unlike the lazy ones handed to
     * DataRefresher.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a) =
        TimelineFetcher(
            scope.g<ApiService>(ApiService::class, null, null),
            scope.g<ConsentRepository>(ConsentRepository::class, null, null)
        )
}
