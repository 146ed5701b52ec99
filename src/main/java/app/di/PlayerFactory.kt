/*
 * Builds the ui.player PlayerViewModel, a separate class from the ui.main one of that name, and
 * resolves its repositories and mgpDelegate from the Koin scope by type.
 */
package app.di

import nl.teltetro.ui.player.PlayerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlayerFactory : (Scope, ParametersHolder) -> PlayerViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerViewModel =
        PlayerViewModel(
            channelRepository = scope.get(),
            trackRepository = scope.get(),
            ratingRepository = scope.get(),
            mgpDelegate = scope.get(),
        )
}
