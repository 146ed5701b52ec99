package app.di

import nl.teltetro.data.timeline.TimelineRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * api and fetcher resolve by type; lookup parameters are unused.
 */
object TimelineFactory : (Scope, ParametersHolder) -> TimelineRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = TimelineRepository(
        api = scope.get(),
        fetcher = scope.get()
    )
}
