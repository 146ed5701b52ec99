/*
 * Builds a SplashViewModel for Koin from six scope dependencies and the launching Intent, which
 * the caller has to pass as a definition parameter when it asks for the view model.
 */
package app.di

import android.content.Intent
import nl.teltetro.data.user.consent.ConsentManager
import nl.teltetro.ui.splash.SplashViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SplashViewModelDefinition : (Scope, ParametersHolder) -> SplashViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): SplashViewModel {
        // The launching intent is passed as the first definition parameter
        val intent = params.component1<Intent>()
        // The Intent is the fifth constructor argument, and ConsentManager is looked up by an
        // explicit type, not an inferred one.
        return SplashViewModel((scope.get()), (scope.get()), (scope.get()), (scope.get()), (intent), (scope.get<ConsentManager>()), (scope.get()))
    }

    companion object {

        val instance: SplashViewModelDefinition = SplashViewModelDefinition()
    }
}
