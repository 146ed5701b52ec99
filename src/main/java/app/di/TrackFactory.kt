/*
 * Koin definition function building a TrackRepository from the api and socket bindings in scope,
 * ignoring definition parameters.
 */
package app.di

import nl.teltetro.data.track.TrackRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TrackFactory : (Scope, ParametersHolder) -> TrackRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = TrackRepository(
        api = scope.get(),
        socket = scope.get()
    )
}
