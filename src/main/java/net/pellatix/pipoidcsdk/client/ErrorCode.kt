/*
 * Pairs each error case with a string code of the form OIDC-nnn, which callers read through the
 * code property.
 */
package net.pellatix.pipoidcsdk.client

enum class ErrorCode(val code: String) {
    NOT_LOGGED_IN("OIDC-001"),
    INVALID_CLIENT_ID("OIDC-007"),
    VERIFICATION_TOKEN_EXPIRED("OIDC-046"),
    VERIFICATION_TOKEN_INVALID("OIDC-047"),
    DEVICE_FLOW_USER_CODE_EXPIRED("OIDC-051"),
    DEVICE_FLOW_TOKEN_ACCESS_DENIED("OIDC-998"),
    UNKNOWN_ERROR("OIDC-999"),
}
