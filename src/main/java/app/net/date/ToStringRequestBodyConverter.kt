/*
 * Turns any value into a request body that holds its toString text, typed as multipart/form-data.
 */
package app.net.date

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

class ToStringRequestBodyConverter : Converter<Any, RequestBody> {
    override fun convert(value: Any): RequestBody = value.toString().toRequestBody(MultipartBody.FORM)
}
