package app.di

import nl.teltetro.data.comments.CommentRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each dependency is resolved by type alone, so each needs an unqualified definition or this
 * throws.
 */
object CommentsFactory : (Scope, ParametersHolder) -> CommentRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = CommentRepository(
        apiService = scope.get(),
        ws = scope.get(),
        user = scope.get(),
        tagged = scope.get(),
        tracker = scope.get(),
        contentResolver = scope.get()
    )
}
