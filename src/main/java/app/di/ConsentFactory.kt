/*
 * Koin definition that answers ConsentRepository requests with a ConsentRepositoryImpl built from
 * the scope's consentStore; definition parameters are unused.
 */
package app.di

import nl.teltetro.data.user.consent.ConsentRepository
import nl.teltetro.data.user.consent.ConsentRepositoryImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConsentFactory : (Scope, ParametersHolder) -> ConsentRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = ConsentRepositoryImpl(
        consentStore = scope.get()
    )
}
