/*
 * Serializes EditionResponse with Moshi's streaming API. The delegate adapters are fetched from
 * Moshi once, at construction. fromJson gathers each field into a nullable local while walking the
 * object, then builds the instance, throwing for any required field that is null or absent. toJson
 * writes the keys in the same fixed order that options lists.
 */
package nl.teltetro.data.edition

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class EditionResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EditionResponse>() {
  /**
   * selectName returns a position in this list, and the when branches in fromJson match those
   * positions, so reordering names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("list", "id", "name",
      "happened_on", "event_id", "description", "image", "badge")

  /**
   * Resolves an adapter for the package's List type, the nested object under "list", not a JSON
   * array.
   */
  private val listAdapter: JsonAdapter<List> = moshi.adapter(List::class.java, emptySet(), "list")

  /**
   * One Long adapter serves both id and event_id.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "happenedOn")

  /**
   * Same String type as stringAdapter but typed nullable, so JSON null is accepted for image and
   * badge instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "image")

  override fun fromJson(reader: JsonReader): EditionResponse {
    var list: List? = null
    var id: Long? = null
    var name: String? = null
    var happenedOn: Date? = null
    var eventId: Long? = null
    var description: String? = null
    var image: String? = null
    var badge: String? = null

    reader.beginObject()
    // A key that appears twice is simply reassigned, so the last occurrence wins.
    while (reader.hasNext()) {
      // For example, the key "event_id" yields 4, and any key not in options yields -1.
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key throws at once, naming both the Kotlin property
        // and the JSON key.
        0 -> list = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "list",
            reader)

        1 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)

        3 -> happenedOn = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("happenedOn",
            "happened_on", reader)

        4 -> eventId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventId",
            "event_id", reader)

        5 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)

        // Both a JSON null and an absent key leave image null.
        6 -> image = nullableStringAdapter.fromJson(reader)
        7 -> badge = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Required fields never seen in the object are caught here, via missingProperty, only after
    // the whole object has been read.
    reader.endObject()
    return EditionResponse(
        list = list ?: throw Util.missingProperty("list", "list", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        happenedOn = happenedOn ?: throw Util.missingProperty("happenedOn", "happened_on", reader),
        eventId = eventId ?: throw Util.missingProperty("eventId", "event_id", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        image = image,
        badge = badge
    )
  }

  /**
   * Null image and badge go through the nullable adapter, so whether the key is emitted as null
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: EditionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listAdapter.toJson(writer, value_.list)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("happened_on")
    dateAdapter.toJson(writer, value_.happenedOn)
    writer.name("event_id")
    longAdapter.toJson(writer, value_.eventId)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.name("badge")
    nullableStringAdapter.toJson(writer, value_.badge)
    writer.endObject()
  }

  /**
   * The capacity 37 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 15 for "EditionResponse" and 1 for ")".
   */
  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("EditionResponse").append(')')
  }
}
