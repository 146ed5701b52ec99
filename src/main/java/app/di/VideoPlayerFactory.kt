/*
 * Builds a VideoPreviewViewModel with a player bound under the MediaType.Video qualifier and an
 * unqualified data source factory, both taken from the Koin scope.
 */
package app.di

import nl.teltetro.ui.video.VideoPreviewViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VideoPlayerFactory : (Scope, ParametersHolder) -> VideoPreviewViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoPreviewViewModel =
        VideoPreviewViewModel(
            player = scope.get(named(MediaType.Video)),
            dataSourceFactory = scope.get(),
        )
}
