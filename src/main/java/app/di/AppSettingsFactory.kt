/*
 * Builds the AppIdStore for Koin on top of the app-private SharedPreferences file named "app".
 */
package app.di

import app.ads.AppIdStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AppSettingsFactory : Function2<Scope, ParametersHolder, AppIdStore> {

    override fun invoke(factory: Scope, data: ParametersHolder): AppIdStore {
        // Mode 0 is Context.MODE_PRIVATE.
        val prefs = factory.androidContext().getSharedPreferences("app", 0)
        return AppIdStore(prefs)
    }
}
