/*
 * Builds a CommentsViewModel for Koin, getting each of its three constructor arguments from the
 * scope by type, so every one of those types must be registered.
 */
package app.di

import nl.teltetro.ui.comments.CommentsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommentsViewModelDefinition : (Scope, ParametersHolder) -> CommentsViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): CommentsViewModel {

        return CommentsViewModel((scope.get()), (scope.get()), (scope.get()))
    }

    companion object {

        val instance: CommentsViewModelDefinition = CommentsViewModelDefinition()
    }
}
