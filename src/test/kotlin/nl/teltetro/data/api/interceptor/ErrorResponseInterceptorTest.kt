/*
 * Checks ErrorResponseInterceptor with a hand-built Interceptor.Chain that answers every proceed
 * with a fixed status and body, so no network is involved. A failed response whose errors.content
 * list holds messages becomes an ApiErrorException carrying them joined with ", ". An empty list,
 * a body that is not JSON, or a 200 response is returned as the response.
 */
package nl.teltetro.data.api.interceptor

import com.squareup.moshi.Moshi
import nl.teltetro.data.exception.ApiErrorException
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import java.util.concurrent.TimeUnit

class ErrorResponseInterceptorTest {

    /**
     * A plain Moshi with no added adapters is enough to read the error document.
     */
    private val interceptor = ErrorResponseInterceptor(Moshi.Builder().build())

    /**
     * Only request and proceed carry meaning here. call() throws, so the test would fail if the
     * interceptor reached for it.
     */
    private fun answer(code: Int, body: String): Interceptor.Chain = object : Interceptor.Chain {
        private val request = Request.Builder().url("https://api.example/x").build()
        override fun request() = request
        override fun proceed(request: Request): Response = Response.Builder()
            .request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
            .body(body.toResponseBody("application/json".toMediaType())).build()
        override fun connection(): Connection? = null
        override fun call(): Call = throw UnsupportedOperationException()
        override fun connectTimeoutMillis() = 0
        override fun withConnectTimeout(timeout: Int, unit: TimeUnit) = this
        override fun readTimeoutMillis() = 0
        override fun withReadTimeout(timeout: Int, unit: TimeUnit) = this
        override fun writeTimeoutMillis() = 0
        override fun withWriteTimeout(timeout: Int, unit: TimeUnit) = this
    }

    @Test
    fun errorMessagesOfFailedResponsesAreThrown() {
        try {
            // With two messages, 422 yields "Name taken, Too short"; fail() guards against the
            // call returning normally.
            interceptor.intercept(answer(422, """{"errors":{"content":["Name taken","Too short"]}}"""))
            fail()
        } catch (e: ApiErrorException) {
            assertEquals("Name taken, Too short", e.message)
        }
        // An error document with no messages throws nothing, and the 500 response comes back to
        // the caller.
        val empty = interceptor.intercept(answer(500, """{"errors":{"content":[]}}"""))
        assertEquals(500, empty.code)
        // A failed response that is no error document, such as a proxy's page, is passed on too.
        assertEquals(502, interceptor.intercept(answer(502, "<html>Bad gateway</html>")).code)
        // A successful body is never parsed, even when it is not an error document.
        val ok = interceptor.intercept(answer(200, "plain"))
        assertEquals("plain", ok.body!!.string())
    }
}
