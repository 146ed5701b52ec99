package oidc.login.web

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * A PKCE pair (RFC 7636): a random [codeVerifier] that the token request sends, and its S256
 * [codeChallenge] that the authorize request sends. Both are base64url without padding.
 */
class Pkce private constructor(val codeVerifier: String, val codeChallenge: String) {

    companion object {
        private const val VERIFIER_BYTES = 64
        private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

        /** A new pair each time; 64 random bytes give an 86 character verifier. */
        fun generate(): Pkce {
            val bytes = ByteArray(VERIFIER_BYTES).also { SecureRandom().nextBytes(it) }
            val verifier = Base64.encodeToString(bytes, FLAGS)
            return Pkce(verifier, challengeOf(verifier))
        }

        /** BASE64URL(SHA-256(ASCII(verifier))). */
        fun challengeOf(codeVerifier: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII))
            return Base64.encodeToString(digest, FLAGS)
        }
    }
}
