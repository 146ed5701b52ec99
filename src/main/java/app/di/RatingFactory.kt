/*
 * Holds two Koin definition functions for ratings: one builds RatingRepository from four scope
 * bindings, the other builds RatingViewModel, which resolves that repository type from the scope.
 */
package app.di

import nl.teltetro.data.rating.RatingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import trackdetail.RatingViewModel

object RatingFactory : (Scope, ParametersHolder) -> RatingRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = RatingRepository(
        api = scope.get(),
        userStore = scope.get(),
        ratingDao = scope.get(),
        analyticsTracker = scope.get()
    )
}

/**
 * Internal, so only code in this module can register it.
 */
internal object RatingViewModelFactory : (Scope, ParametersHolder) -> RatingViewModel {
    /**
     * Builds RatingViewModel, which needs only ratingRepository; parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): RatingViewModel =
        RatingViewModel(ratingRepository = scope.get())
}
