/*
 * Builds the UnreadMessagesPreference from the private "messagesStore" preferences file of the
 * Android context held by Koin.
 */
package app.di

import app.chat.model.UnreadMessagesPreference
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MessagesStoreFactory : Function2<Scope, ParametersHolder, UnreadMessagesPreference> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): UnreadMessagesPreference {
        // The file name ties this preference to its stored data; another name would start from an
        // empty file.
        val prefs = scope.androidContext().getSharedPreferences("messagesStore", 0)
        return UnreadMessagesPreference(prefs)
    }
}
