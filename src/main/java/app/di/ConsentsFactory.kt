/*
 * Builds a ConsentViewModel from a Koin scope, as a function object matching Koin's (Scope,
 * ParametersHolder) definition signature.
 */
package app.di

import nl.teltetro.ui.myq.settings.consents.ConsentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConsentsFactory : (Scope, ParametersHolder) -> ConsentViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConsentViewModel =
        ConsentViewModel(
            consentManager = scope.get()
        )
}
