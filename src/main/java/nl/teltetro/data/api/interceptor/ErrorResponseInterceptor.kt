/*
 * Checks every response that is not successful for an error body and turns a non-empty error list
 * into an ApiErrorException. Successful responses, unreadable bodies and bodies without errors are
 * returned as they came.
 */
package nl.teltetro.data.api.interceptor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import nl.teltetro.data.api.ErrorResponse
import nl.teltetro.data.exception.ApiErrorException
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class ErrorResponseInterceptor(
        private val moshi: Moshi
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            val jsonAdapter: JsonAdapter<ErrorResponse> = moshi.adapter(ErrorResponse::class.java)
            val errorResponse = try {
                // peekBody reads a copy, so the body is still there for whoever consumes the
                // returned response.
                jsonAdapter.fromJson(response.peekBody(Long.MAX_VALUE).string())
            } catch (e: IOException) {
                null
            } catch (e: JsonDataException) {
                null
            }
            errorResponse?.errors?.content?.let { errors ->
                if (errors.isNotEmpty()) {
                    throw ApiErrorException(errors.joinToString())
                }

            }
        }
        return response
    }
}
