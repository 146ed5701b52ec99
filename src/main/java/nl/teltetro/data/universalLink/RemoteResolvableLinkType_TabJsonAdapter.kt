/*
 * Converts RemoteResolvableLinkType.Tab to and from a JSON object holding a single tab-id string.
 * The Kotlin property tabId and the JSON key tab-id are kept apart, and both appear in error
 * messages. Unknown keys are skipped. A null or missing tab-id throws instead of producing a Tab.
 */
package nl.teltetro.data.universalLink

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteResolvableLinkType_TabJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteResolvableLinkType.Tab>() {
  private val options: Options = Options.of("tab-id")

  /**
   * The name tabId given here is the property name, not the JSON key.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tabId")

  override fun fromJson(reader: JsonReader): RemoteResolvableLinkType.Tab {
    reader.beginObject()
    var tabId: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Errors report both tabId and tab-id, so they can be traced from either side.
        0 -> tabId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tabId", "tab-id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped too, or the next read would land on it.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No default exists, so a JSON object without tab-id fails after being fully read.
    return RemoteResolvableLinkType.Tab(
        tabId = tabId ?: throw Util.missingProperty("tabId", "tab-id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteResolvableLinkType.Tab?) {
    // Null is rejected outright rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tab-id")
    stringAdapter.toJson(writer, value_.tabId)
    writer.endObject()
  }

  /**
   * 50 equals the output length: 21 + 28 + 1.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(")
      append("RemoteResolvableLinkType.Tab")
      append(')')
    }
}
