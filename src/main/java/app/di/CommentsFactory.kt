/*
 * Internal Koin definition function that assembles a CommentRepository from six scope-resolved
 * dependencies; definition parameters are ignored, and internal visibility limits its use to this
 * module.
 */
package app.di

import nl.teltetro.data.comments.CommentRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CommentsFactory : (Scope, ParametersHolder) -> CommentRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = CommentRepository(
        api = scope.get(),
        socket = scope.get(),
        userStore = scope.get(),
        commentsStore = scope.get(),
        analyticsTracker = scope.get(),
        contentResolver = scope.get()
    )
}
