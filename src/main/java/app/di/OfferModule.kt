/*
 * Provides OfferViewModel through a Koin factory, so each injection builds a fresh
 * OfferViewModelImpl from one dependency resolved by type in the requesting scope.
 */
package app.di

import nl.teltetro.ui.offer.OfferViewModel
import nl.teltetro.ui.offer.OfferViewModelImpl
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object OfferModule {

    object OfferPresenterFactory {
        operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): OfferViewModel =
                OfferViewModelImpl(
                        scope.get()
                )
    }

    fun declare(module: Module) {
        with(module) {
            factory { OfferPresenterFactory(this, it) }
        }
    }

}
