package app.di

import d.l.a.s
import nl.teltetro.data.user.UserStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UserSessionFactory : Function2<Scope, DefinitionParameters, UserStore> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserStore {
        // Private "token" file; renaming it leaves earlier stored values behind and the store
        // starts empty.
        val prefs = scope.androidContext().getSharedPreferences("token", 0)
        // Requires a definition for s, otherwise resolution fails.
        val appSettings = scope.get<s>()

        return UserStore(prefs, appSettings)
    }
}
