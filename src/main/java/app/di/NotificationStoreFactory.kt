/*
 * Creates NotificationPrefs over the private "notificationStore" preferences file, which Android
 * shares per name within the process.
 */
package app.di

import nl.teltetro.notifications.NotificationPrefs
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NotificationStoreFactory : Function2<Scope, ParametersHolder, NotificationPrefs> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationPrefs {
        val prefs = scope.androidContext().getSharedPreferences("notificationStore", 0)
        return NotificationPrefs(prefs)
    }
}
