/*
 * Reads and writes FavoriteResponse JSON by handing each field to Moshi's Long and Date adapters,
 * and requires both fields when reading.
 */
package nl.teltetro.data.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

/**
 * ```

 * GENERATED CODE - DO NOT MODIFY BY HAND
 *
 * ```
 */
class FavoriteResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FavoriteResponse>() {
  /**
   * The indices here match the when branches in fromJson: 0 is id and 1 is favoritedAt.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "favoritedAt")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "favoritedAt")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FavoriteResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): FavoriteResponse {
    var id: Long? = null
    var favoritedAt: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a field throws instead of being stored, and a repeated key keeps its
        // last value.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> favoritedAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favoritedAt",
            "favoritedAt", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys such as "extra": 1 are skipped whole, so extra server fields don't break
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the object throws a missing-property error, so both fields are required.
    return FavoriteResponse(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        favoritedAt = favoritedAt ?: throw Util.missingProperty("favoritedAt", "favoritedAt",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FavoriteResponse?) {
    // Nulls are rejected here, so callers that need null output must use the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("favoritedAt")
    dateAdapter.toJson(writer, value_.favoritedAt)
    writer.endObject()
  }
}
