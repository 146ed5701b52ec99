/*
 * Reads and writes ErrorResponse as a JSON object with a single errors key, and hands the nested
 * object to the adapter Moshi supplies for ErrorContentResponse. Unknown keys are skipped. A
 * missing or null errors value throws.
 */
package nl.teltetro.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ErrorResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("errors")

  /**
   * This adapter is looked up once, at construction, and the errors name is passed so that
   * failures report that property.
   */
  private val errorContentResponseAdapter: JsonAdapter<ErrorContentResponse> =
      moshi.adapter(ErrorContentResponse::class.java, emptySet(), "errors")

  override fun fromJson(reader: JsonReader): ErrorResponse {
    reader.beginObject()
    var errors: ErrorContentResponse? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          errors = errorContentResponseAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("errors", "errors", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject runs before the missing-value check, so an object like {} is consumed in full
    // before it throws for errors.
    reader.endObject()
    return ErrorResponse(
        errors = errors ?: throw Util.missingProperty("errors", "errors", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errors")
    errorContentResponseAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
  }
}
