/*
 * Models a token exchange outcome as either three tokens or a Failure; the private Failure
 * constructor limits subclasses to nested ones, so UnknownFailure always carries UNKNOWN_ERROR.
 */
package net.pellatix.pipoidcsdk.client

sealed class TokenExchangeResult {
    data class Success(
        val idToken: String,
        val accessToken: String,
        val refreshToken: String
    ) : TokenExchangeResult()

    sealed class Failure private constructor(val errorCode: ErrorCode?, val message: String, val cause: Exception?) : TokenExchangeResult() {
        class UnknownFailure(message: String, cause: Exception?) : Failure(ErrorCode.UNKNOWN_ERROR, message, cause)
    }
}
