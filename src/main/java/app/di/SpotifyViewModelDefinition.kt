/*
 * Builds a SpotifyViewModel for Koin, getting each of its three constructor arguments from the
 * scope by type, and keeps one shared definition object in the companion.
 */
package app.di

import nl.teltetro.ui.base.SpotifyViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SpotifyViewModelDefinition : (Scope, ParametersHolder) -> SpotifyViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): SpotifyViewModel {

        return SpotifyViewModel((scope.get()), (scope.get()), (scope.get()))
    }

    companion object {

        val instance: SpotifyViewModelDefinition = SpotifyViewModelDefinition()
    }
}
