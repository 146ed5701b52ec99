/*
 * Builds a SettingsViewModel for Koin, getting both of its constructor arguments from the scope by
 * parameter type, and keeps one shared definition object in the companion.
 */
package app.di

import nl.teltetro.ui.myq.account.SettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MyQProfileDefinition : (Scope, ParametersHolder) -> SettingsViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): SettingsViewModel {

        return SettingsViewModel((scope.get()), (scope.get()))
    }

    companion object {

        val instance: MyQProfileDefinition = MyQProfileDefinition()
    }
}
