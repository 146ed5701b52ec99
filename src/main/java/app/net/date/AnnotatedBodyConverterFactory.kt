/*
 * Lets Retrofit send @Part parameters of @Multipart methods as plain-text form parts by converting
 * them with toString. For any other parameter it returns null, so Retrofit asks the next converter
 * factory.
 */
package app.net.date

import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Multipart
import retrofit2.http.Part
import java.lang.reflect.Type

class AnnotatedBodyConverterFactory private constructor() : Converter.Factory() {
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        if (!methodAnnotations.map { it.annotationClass }.contains(Multipart::class)) {
            return null
        }
        if (!parameterAnnotations.map { it.annotationClass }.contains(Part::class)) {
            return null
        }
        // Both annotations are present here, so the value's toString text becomes the part body.
        return ToStringRequestBodyConverter()
    }

    companion object {
        fun create(): AnnotatedBodyConverterFactory = AnnotatedBodyConverterFactory()
    }
}
