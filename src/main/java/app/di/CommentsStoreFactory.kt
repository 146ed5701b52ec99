package app.di

import nl.teltetro.data.comments.TaggedCommentsStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CommentsStoreFactory : Function2<Scope, DefinitionParameters, TaggedCommentsStore> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): TaggedCommentsStore {
        // "commentsStore" is a private file used by this store alone; changing the name starts it
        // empty.
        val prefs = scope.androidContext().getSharedPreferences("commentsStore", 0)
        return TaggedCommentsStore(prefs)
    }
}
