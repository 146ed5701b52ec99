/*
 * Returns WorkManager's process-wide instance for the application's Android context, which Koin
 * must have been given at start.
 */
package app.di

import androidx.work.WorkManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object WorkManagerDefinition : (Scope, ParametersHolder) -> WorkManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): WorkManager =
        WorkManager.getInstance(scope.androidContext())
}
