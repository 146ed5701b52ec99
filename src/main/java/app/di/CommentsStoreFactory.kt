/*
 * Gives Koin a TaggedCommentsStore backed by the private "commentsStore" preferences file.
 */
package app.di

import nl.teltetro.data.comments.TaggedCommentsStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CommentsStoreFactory : Function2<Scope, ParametersHolder, TaggedCommentsStore> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TaggedCommentsStore {
        // androidContext() throws if Koin was started without an Android context.
        val prefs = scope.androidContext().getSharedPreferences("commentsStore", 0)
        return TaggedCommentsStore(prefs)
    }
}
