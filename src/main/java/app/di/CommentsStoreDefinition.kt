/*
 * Builds a new CommentMediaItemDefaults on each call, using neither the scope nor the parameters.
 */
package app.di

import nl.teltetro.data.comments.CommentMediaItemDefaults
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CommentsStoreDefinition : (Scope, ParametersHolder) -> CommentMediaItemDefaults {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = CommentMediaItemDefaults()
}
