/*
 * Builds the UserStore from the private "token" preferences file and a Moshi instance, both of
 * which it takes from Koin.
 */
package app.di

import com.squareup.moshi.Moshi
import nl.teltetro.data.user.UserStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object UserSessionFactory : Function2<Scope, ParametersHolder, UserStore> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): UserStore {
        // This file is kept apart from the other preferences files, so clearing it leaves their
        // data untouched.
        val prefs = scope.androidContext().getSharedPreferences("token", 0)
        // Requires a definition for Moshi, otherwise resolution fails.
        val appSettings = scope.get<Moshi>()

        // UserStore gets the Moshi instance under the name appSettings, in the order prefs first
        // and appSettings second.
        return UserStore(prefs, appSettings)
    }
}
