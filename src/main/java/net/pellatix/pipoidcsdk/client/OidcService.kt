package net.pellatix.pipoidcsdk.client

import n.Call
import n.b0.Field
import n.b0.FormUrlEncoded
import n.b0.POST

internal interface OidcService {
    /**
     * The fields are sent as a form-encoded body. grantType defaults to the authorization code
     * grant, so callers normally omit it.
     */
    @FormUrlEncoded
    @POST("/token")
    fun exchangeCodeForTokens(@Field("code") code: String,
                      @Field("code_verifier") codeVerifier: String,
                      @Field("client_id") clientId: String,
                      @Field("redirect_uri") redirectUri: String,
                      @Field("grant_type") grantType: String = "authorization_code"): Call<TokenResponse>
}
