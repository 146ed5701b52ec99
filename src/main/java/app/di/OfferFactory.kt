/*
 * Builds an OfferSubscriptionStore from scope-resolved api, socket and user store dependencies,
 * ignoring any definition parameters passed by Koin.
 */
package app.di

import nl.teltetro.data.offer.OfferSubscriptionStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object OfferFactory : (Scope, ParametersHolder) -> OfferSubscriptionStore {
    override fun invoke(scope: Scope, it: ParametersHolder) = OfferSubscriptionStore(
        api = scope.get(),
        socket = scope.get(),
        userStore = scope.get()
    )
}
