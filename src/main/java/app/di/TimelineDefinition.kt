/*
 * Provides two factory functions: one builds a TimelineFetcher from the scope's ApiService and
 * ConsentRepository, both resolved at once, and the other builds a TimelineViewModel from a single
 * dependency whose type get() infers from that constructor's parameter.
 */
package app.di

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.timeline.TimelineFetcher
import nl.teltetro.data.user.consent.ConsentRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.tag.TimelineViewModel

internal object TimelineFetcherDefinition : (Scope, ParametersHolder) -> TimelineFetcher {
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        TimelineFetcher(
            scope.get<ApiService>(),
            scope.get<ConsentRepository>()
        )
}

class TimelineDefinition : (Scope, ParametersHolder) -> TimelineViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): TimelineViewModel {

        return TimelineViewModel((scope.get()))
    }

    companion object {

        val instance: TimelineDefinition = TimelineDefinition()
    }
}
