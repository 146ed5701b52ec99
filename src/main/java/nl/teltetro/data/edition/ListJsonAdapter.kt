/*
 * Serializes the package's List class with Moshi's streaming API, using the same pattern as the
 * edition adapter. fromJson reads keys into nullable locals, skips unknown keys and builds the
 * instance after endObject. It throws if id, name, recurrency or description is null or absent.
 * toJson writes the six keys in options order.
 */
package nl.teltetro.data.edition

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<List>() {
  /**
   * The index order here is what the when branches in fromJson match; "recurrency" is 2, for
   * instance.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "recurrency",
      "description", "image", "badge")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * One non-null String adapter is shared by name, recurrency and description.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * image and badge go through this nullable adapter, so a JSON null is stored instead of raising
   * an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "image")

  override fun fromJson(reader: JsonReader): List {
    var id: Long? = null
    var name: String? = null
    var recurrency: String? = null
    var description: String? = null
    var image: String? = null
    var badge: String? = null

    reader.beginObject()
    // Repeated keys overwrite the earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required key fails immediately with unexpectedNull rather than waiting
        // for the final check.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)

        2 -> recurrency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recurrency",
            "recurrency", reader)

        3 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)

        // A missing or null image stays null.
        4 -> image = nullableStringAdapter.fromJson(reader)
        5 -> badge = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Required keys that never appeared are reported here through missingProperty.
    reader.endObject()
    return List(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        recurrency = recurrency ?: throw Util.missingProperty("recurrency", "recurrency", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        image = image,
        badge = badge
    )
  }

  /**
   * A null argument is rejected because this adapter is not null-safe on its own.
   */
  override fun toJson(writer: JsonWriter, value_: List?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("recurrency")
    stringAdapter.toJson(writer, value_.recurrency)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("badge")
    nullableStringAdapter.toJson(writer, value_.badge)
    writer.endObject()
  }

  /**
   * The capacity 26 matches the output exactly: 21 characters for "GeneratedJsonAdapter(", 4 for
   * "List" and 1 for ")".
   */
  override fun toString(): String = buildString(26) {
    append("GeneratedJsonAdapter(").append("List").append(')')
  }
}
