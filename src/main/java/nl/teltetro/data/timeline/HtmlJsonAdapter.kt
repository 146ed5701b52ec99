/*
 * Converts Html to and from a JSON object with Moshi, using a String adapter and a Boolean adapter
 * taken from the Moshi instance. Reading collects both fields in nullable locals while skipping
 * unknown keys, then constructs Html only if both were found.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "DEPRECATION", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier", "LocalVariableName", "RedundantSetter", "PublicApiImplicitType")
public class HtmlJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Html>() {
  /**
   * Capacity 26 equals 21 for the prefix, 4 for "Html" and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Html").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("src", "passAuthentication")

  private val srcAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "src")

  private val passAuthenticationAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "passAuthentication")

  public override fun fromJson(reader: JsonReader): Html {
    var src: String? = null
    var passAuthentication: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      // A JSON null value throws unexpectedNull here; a key that is never present reaches
      // missingProperty below instead, so the two cases raise different errors.
      0 -> src = srcAdapter.fromJson(reader) ?: throw Util.unexpectedNull("src", "src", reader)
      1 -> passAuthentication = passAuthenticationAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("passAuthentication", "passAuthentication", reader)
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    return Html(
        src = src ?: throw Util.missingProperty("src", "src", reader),
        passAuthentication = passAuthentication ?: throw Util.missingProperty("passAuthentication",
            "passAuthentication", reader)
    )
  }

  /**
   * Both keys are always written, src first; passing null throws instead of emitting JSON null,
   * which nullSafe wrapping would handle.
   */
  public override fun toJson(writer: JsonWriter, value_: Html?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("src")
    srcAdapter.toJson(writer, value_.src)
    writer.name("passAuthentication")
    passAuthenticationAdapter.toJson(writer, value_.passAuthentication)
    writer.endObject()
  }
}
