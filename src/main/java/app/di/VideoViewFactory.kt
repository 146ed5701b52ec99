/*
 * Builds a VideoDetailViewModel the same way as the preview model, with the
 * MediaType.Video-qualified player and a data source factory both resolved from the Koin scope.
 */
package app.di

import nl.teltetro.ui.video.VideoDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VideoViewFactory : (Scope, ParametersHolder) -> VideoDetailViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        VideoDetailViewModel(
            player = scope.get(named(MediaType.Video)),
            dataSourceFactory = scope.get()
        )
}
