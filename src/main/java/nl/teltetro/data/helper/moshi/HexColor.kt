/*
 * Qualifier annotation kept at runtime so Moshi can tell hex-color fields apart from plain
 * integers.
 */
package nl.teltetro.data.helper.moshi

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class HexColor
