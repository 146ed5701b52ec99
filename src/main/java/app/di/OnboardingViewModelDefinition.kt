/*
 * Builds an OnboardingViewModel for Koin, getting its single constructor argument from the scope
 * by type, and keeps one shared definition object in the companion for registration.
 */
package app.di

import nl.teltetro.ui.onboarding.OnboardingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class OnboardingViewModelDefinition : (Scope, ParametersHolder) -> OnboardingViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): OnboardingViewModel {

        return OnboardingViewModel((scope.get()))
    }

    companion object {

        val instance: OnboardingViewModelDefinition = OnboardingViewModelDefinition()
    }
}
