/*
 * Adds a bearer token header to requests marked as authorized, using the token held by the user
 * repository. Other requests pass through unchanged, and so do authorized ones while no token is
 * stored.
 */
package nl.teltetro.data.api.interceptor

import nl.teltetro.data.api.AuthorizationState
import nl.teltetro.data.user.UserRepository
import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor(
        private val userRepository: Lazy<UserRepository>
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val newRequest = if (AuthorizationState.fromRequest(original) == AuthorizationState.AUTHORIZED) {
            // The repository is resolved only here, on the first authorized request.
            val token = userRepository.value.userInfo?.token
            if (!token.isNullOrEmpty()) {
                original.newBuilder()
                        .addHeader("Authorization", "Bearer $token")
                        .build()
            } else original
        } else original

        return chain.proceed(newRequest)
    }

}
