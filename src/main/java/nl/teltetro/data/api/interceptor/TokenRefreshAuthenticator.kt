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
     * Synchronized so concurrent 401 responses refresh the token one at a time.
     */
    /**
     * True while a refresh runs. A 401 on the refresh call itself comes back here on the same
     * thread; it is not refreshed again (that would recurse), so the refresh fails instead.
     */
    private var refreshing = false

    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        if (refreshing) return null
        // A request already tagged as a retry is not refreshed again; it logs out and gives up
        // instead.
        if (response.request.tag() != RETRY_TAG) {
            val request: Request = response.request
            refreshing = true
            val token = try { refreshToken() } finally { refreshing = false }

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
