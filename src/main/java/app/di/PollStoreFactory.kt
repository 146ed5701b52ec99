/*
 * Wraps the private "pollStore" preferences file in a PollStore for Koin to hand out.
 */
package app.di

import nl.teltetro.data.poll.PollStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PollStoreFactory : Function2<Scope, ParametersHolder, PollStore> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PollStore {
        // Mode 0 is Context.MODE_PRIVATE.
        val prefs = scope.androidContext().getSharedPreferences("pollStore", 0)
        return PollStore(prefs)
    }
}
