/*
 * Reads the AuthorizationState tag of an OkHttp request, and treats untagged requests as
 * UNAUTHORIZED.
 */
package nl.teltetro.data.api

import okhttp3.Request

enum class AuthorizationState {
    AUTHORIZED, UNAUTHORIZED;

    companion object {
        fun fromRequest(request: Request) = request.tag(AuthorizationState::class.java) ?: UNAUTHORIZED
    }
}
