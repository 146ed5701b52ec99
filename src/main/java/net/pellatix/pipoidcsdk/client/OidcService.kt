/*
 * Declares the Retrofit call that posts a form-encoded authorization-code grant to /token;
 * grant_type defaults to authorization_code, so callers supply only the other four fields.
 */
package net.pellatix.pipoidcsdk.client

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface OidcService {
    @FormUrlEncoded
    @POST("/token")
    fun exchangeCodeForTokens(@Field("code") code: String,
                      @Field("code_verifier") codeVerifier: String,
                      @Field("client_id") clientId: String,
                      @Field("redirect_uri") redirectUri: String,
                      @Field("grant_type") grantType: String = "authorization_code"): Call<TokenResponse>
}
