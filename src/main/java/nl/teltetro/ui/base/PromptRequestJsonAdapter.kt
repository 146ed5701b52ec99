/*
 * Reads and writes PromptRequest as a JSON object keyed by the names in options. fromJson gathers
 * each known field into a local nullable, skips unknown names, and builds the request only after
 * the object closes, so fields may arrive in any order. Required strings go through stringAdapter
 * and throw on an explicit null or when absent; default and keyboard use nullableStringAdapter and
 * stay null if missing.
 */
package nl.teltetro.ui.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PromptRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PromptRequest>() {

  /**
   * The order matters: each name's position is the index selectName returns, and the when branches
   * in fromJson depend on it.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("title", "placeholder", "default", "button", "keyboard")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "default")

  override fun fromJson(reader: JsonReader): PromptRequest {
    var title: String? = null
    var placeholder: String? = null
    var defaultValue: String? = null
    var button: String? = null
    var keyboard: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          title = this.stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        1 -> {
          placeholder = this.stringAdapter.fromJson(reader)
          if (placeholder == null) {
            throw Util.unexpectedNull("placeholder", "placeholder", reader)
          }
        }
        // A repeated key overwrites the earlier value, so for every field here the last occurrence
        // wins.
        2 -> defaultValue = this.nullableStringAdapter.fromJson(reader)
        3 -> {
          button = this.stringAdapter.fromJson(reader)
          if (button == null) {
            throw Util.unexpectedNull("button", "button", reader)
          }
        }
        4 -> keyboard = this.nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()

    // These checks run after endObject, so a missing required field is reported only once the
    // whole object has been read.
    if (title == null) {
      throw Util.missingProperty("title", "title", reader)
    }
    if (placeholder == null) {
      throw Util.missingProperty("placeholder", "placeholder", reader)
    }
    if (button == null) {
      throw Util.missingProperty("button", "button", reader)
    }
    return PromptRequest(
      title = title,
      placeholder = placeholder,
      default = defaultValue,
      button = button,
      keyboard = keyboard
    )
  }

  /**
   * All five names are always written; default and keyboard go through the nullable adapter, so a
   * null value is passed on to the writer rather than rejected.
   */
  override fun toJson(writer: JsonWriter, value_: PromptRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("placeholder")
    stringAdapter.toJson(writer, value_.placeholder)
    writer.name("default")
    nullableStringAdapter.toJson(writer, value_.default)
    writer.name("button")
    stringAdapter.toJson(writer, value_.button)
    writer.name("keyboard")
    nullableStringAdapter.toJson(writer, value_.keyboard)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("PromptRequest").append(')')
  }
}
