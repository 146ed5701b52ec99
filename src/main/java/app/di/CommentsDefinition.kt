/*
 * Builds a CommentSendViewModel for Koin, getting its one constructor argument from the scope by
 * the type it needs, and keeps one shared definition object in the companion.
 */
package app.di

import nl.teltetro.ui.comments.CommentSendViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommentsDefinition : (Scope, ParametersHolder) -> CommentSendViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): CommentSendViewModel {

        return CommentSendViewModel((scope.get()))
    }

    companion object {

        val instance: CommentsDefinition = CommentsDefinition()
    }
}
