/*
 * Reads and writes TabBarItemResponse as a JSON object with id, name, url and icon keys. It uses
 * Moshi's String adapter for the first three keys and an IconResponse adapter for icon. fromJson
 * stores each known key in a local as it appears, in any order, and skips unknown keys together
 * with their values. It builds the response only after the object ends, and it throws on an
 * explicit JSON null or a missing key. toJson writes all four keys in a fixed order and rejects a
 * null value.
 */
package nl.teltetro.data.tabbar

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TabBarItemResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TabBarItemResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "url", "icon")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val iconAdapter: JsonAdapter<IconResponse> = moshi.adapter<IconResponse>(IconResponse::class.java,
      emptySet(), "icon")

  @Suppress("DEPRECATION")
  override fun fromJson(reader: JsonReader): TabBarItemResponse {
    reader.beginObject()
    var id: String? = null
    var name: String? = null
    var url: String? = null
    var icon: IconResponse? = null
    while (reader.hasNext()) {
      // selectName returns the index of the name in options, or -1 when it is not one of them; a
      // key that appears again overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        3 -> icon = iconAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon", "icon", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TabBarItemResponse(id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader), url = url ?:
    throw Util.missingProperty("url", "url", reader), icon = icon ?: throw
    Util.missingProperty("icon", "icon", reader))
  }

  override fun toJson(writer: JsonWriter, value: TabBarItemResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("icon")
    iconAdapter.toJson(writer, value.icon)
    writer.endObject()
  }

  override fun toString(): String = StringBuilder(40).append("GeneratedJsonAdapter(").append("TabBarItemResponse").append(')').toString()
}
