/*
 * Creates a LoginViewModel whose user repository Koin resolves from the given scope by the
 * constructor parameter's type.
 */
package app.di

import nl.teltetro.ui.login.LoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoginFactory : (Scope, ParametersHolder) -> LoginViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoginViewModel =
        LoginViewModel(
            userRepository = scope.get(),
        )
}
