package app.di

import nl.teltetro.data.rating.RatingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * All four dependencies are fetched by type at construction; a missing definition throws here.
 */
object RatingFactory : (Scope, ParametersHolder) -> RatingRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = RatingRepository(
        apiService = scope.get(),
        userStore = scope.get(),
        dao = scope.get(),
        tracker = scope.get()
    )
}
