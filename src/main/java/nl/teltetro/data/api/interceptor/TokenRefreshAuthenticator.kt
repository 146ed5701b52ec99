package nl.teltetro.data.api.interceptor

import nl.teltetro.data.user.UserRepository
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

class TokenRefreshAuthenticator(
        private val userRepository: Lazy<UserRepository>
) : Authenticator {

    companion object {
        private const val RETRY_TAG = "RETRY_TAG"
    }

    private fun logout() {
        userRepository.value.signOut().blockingAwait()
    }

    /**
     * Returns the new access token, or null when no refresh token is stored or the refresh fails.
     */
    private fun refreshToken(): String? {
        val refreshToken = userRepository.value.userInfo?.refreshToken
        if (refreshToken.isNullOrEmpty()) return null

        return try {
            userRepository.value.refreshSession(refreshToken).blockingAwait()
            userRepository.value.userInfo?.token
        } catch (e: Throwable) {
            Timber.e("Failed to refresh token ${e.message}")
            null
        }
    }

    /**
     * A 401 on the refresh call itself is the refresh failing. That call runs on another thread
     * while the first 401 holds the lock below, so it is answered here, before the lock.
     */
    override fun authenticate(route: Route?, response: Response): Request? =
        if (response.request.url.encodedPath.endsWith("/session_tokens/refresh")) null
        else authenticateLocked(response)

    /**
     * Synchronized so concurrent 401 responses refresh the token one at a time.
     */
    @Synchronized
    private fun authenticateLocked(response: Response): Request? {
        // A request sent without a token is not given one and is not retried.
        if (response.request.header("Authorization") == null) return null
        // Another call refreshed since this one was sent (its token may be gone): retry with the new token.
        val current = userRepository.value.userInfo?.token
        if (!current.isNullOrEmpty() && response.request.header("Authorization") != "Bearer $current")
            return response.request.newBuilder().header("Authorization", "Bearer $current").tag(RETRY_TAG).build()
        // A request already tagged as a retry is not refreshed again; it logs out and gives up
        // instead.
        if (response.request.tag() != RETRY_TAG) {
            val request: Request = response.request
            val token = refreshToken()

            if (!token.isNullOrEmpty()) {
                return request.newBuilder()
                        .header("Authorization", "Bearer $token")
                        .tag(RETRY_TAG) // set a flag to avoid retry/auth loops
                        .build()
            }
        }

        logout()
        return null
    }

}
