/*
 * Declares three OkHttpClient singletons: an unqualified base client from HttpClientDefinition and
 * two named clients that resolve it. "retrofitOkHttp" adds interceptors and a token-refresh
 * authenticator, while "socketOkHttp" returns the base client itself.
 */
package app.di

import nl.teltetro.data.api.interceptor.AuthorizationInterceptor
import nl.teltetro.data.api.interceptor.ErrorResponseInterceptor
import nl.teltetro.data.api.interceptor.NoNetworkInterceptor
import nl.teltetro.data.api.interceptor.TokenRefreshAuthenticator
import nl.teltetro.data.user.UserRepository
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object OkHttpModule {

    private object RetrofitOkHttpDefinition {
        /**
         * newBuilder starts from the base client, so these additions apply only to this client;
         * interceptors run in the order added. UserRepository is wrapped in lazy so it is resolved
         * on first use, not while this client is being built.
         */
        operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): OkHttpClient =
                scope.get<OkHttpClient>().newBuilder()
                        .addInterceptor(NoNetworkInterceptor(scope.get()))
                        .addInterceptor(ErrorResponseInterceptor(scope.get()))
                        .addInterceptor(AuthorizationInterceptor(lazy { scope.get<UserRepository>() }))
                        .authenticator(TokenRefreshAuthenticator(lazy { scope.get<UserRepository>() }))
                        .build()
    }

    private object SocketOkHttpDefinition {
        operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): OkHttpClient = scope.get()
    }

    fun declare(module: Module) {
        with(module) {
            single(definition = HttpClientDefinition)
            single(named("retrofitOkHttp")) { RetrofitOkHttpDefinition(this, it) }
            single(named("socketOkHttp")) { SocketOkHttpDefinition(this, it) }
        }
    }

}
