/*
 * Converts ErrorContentResponse to and from a JSON object whose only known key is content, and
 * hands the list of strings to a list adapter that Moshi supplies. Reading skips unknown keys and
 * throws if content is null or absent. Writing always emits content.
 */
package nl.teltetro.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ErrorContentResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorContentResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content")

  private val listAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "content")

  override fun fromJson(reader: JsonReader): ErrorContentResponse {
    reader.beginObject()
    var content: List<String>? = null
    while (reader.hasNext()) {
      // selectName returns 0 for content and -1 for any other key, so an unknown key is skipped
      // along with its value.
      when (reader.selectName(options)) {
        0 -> {
          content = listAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("content", "content", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated content key overwrites the earlier value, and an object with no content key
    // throws here once it has been closed.
    return ErrorContentResponse(
        content = content ?: throw Util.missingProperty("content", "content", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ErrorContentResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    listAdapter.toJson(writer, value_.content)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ErrorContentResponse").append(')')
  }
}
