/*
 * Builds a ConsentManager from scope bindings; the auth id comes only from the binding named by
 * Qualifiers.AuthId, never from an unqualified binding of its type.
 */
package app.di

import nl.teltetro.data.user.consent.ConsentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object ConsentManagerFactory : (Scope, ParametersHolder) -> ConsentManager {
    override fun invoke(scope: Scope, it: ParametersHolder) = ConsentManager(
        config = scope.get(),
        consentRepository = scope.get(),
        authId = scope.get(qualifier = named(Qualifiers.AuthId))
    )
}
