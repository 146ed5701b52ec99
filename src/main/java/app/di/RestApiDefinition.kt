/*
 * Creates ApiService from the Retrofit instance under the "qApi" qualifier, which must match how
 * that Retrofit is registered.
 */
package app.di

import nl.teltetro.data.api.ApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object RestApiDefinition : (Scope, ParametersHolder) -> ApiService {
    override operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): ApiService =
            scope.get<Retrofit>(named("qApi")).create(ApiService::class.java)
}
