package app.di

import app.radio.feature.trackdetail.TrackDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RatingFactory : (Scope, ParametersHolder) -> TrackDetailViewModel {
    /**
     * Builds TrackDetailViewModel, which needs only ratingRepository; parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TrackDetailViewModel =
        TrackDetailViewModel(ratingRepository = scope.get())
}
