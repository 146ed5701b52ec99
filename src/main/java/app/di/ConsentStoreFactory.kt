/*
 * Creates a CookieConsentStore over the private "consentStore" preferences file.
 */
package app.di

import app.onboarding.CookieConsentStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConsentStoreFactory : Function2<Scope, ParametersHolder, CookieConsentStore> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CookieConsentStore {
        // Android keeps one SharedPreferences object per file name in a process, so every store
        // built here sees the same data.
        val prefs = scope.androidContext().getSharedPreferences("consentStore", 0)
        return CookieConsentStore(prefs)
    }
}
