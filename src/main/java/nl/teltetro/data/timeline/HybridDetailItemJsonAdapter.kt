/*
 * Reads and writes HybridDetailItem as one JSON object, with a delegate adapter per field built
 * once from the given Moshi. fromJson matches each key to an index through options, skips unknown
 * keys and keeps the last value for a repeated key. It checks required fields only after the
 * object is closed. toJson writes all six keys in a fixed order and hands url and partners to
 * their adapters even when null.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class HybridDetailItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HybridDetailItem>() {
  /**
   * selectName returns indexes by this order, 0 for id through 5 for partners, so reordering it
   * without changing the when branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "publishedAt", "images",
      "url", "hybrid", "partners")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "publishedAt")

  private val imagesAdapter: JsonAdapter<Images> = moshi.adapter(Images::class.java, emptySet(),
      "images")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "url")

  private val hybridAdapter: JsonAdapter<Hybrid> = moshi.adapter(Hybrid::class.java, emptySet(),
      "hybrid")

  private val nullableListOfPartnerAdapter: JsonAdapter<List<Partner>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Partner::class.java), emptySet(),
      "partners")

  override fun toString(): String = "GeneratedJsonAdapter(HybridDetailItem)"

  override fun fromJson(reader: JsonReader): HybridDetailItem {
    var id: Int? = null
    var publishedAt: Date? = null
    var images: Images? = null
    var url: String? = null
    var hybrid: Hybrid? = null
    var partners: List<Partner>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for a required key fails at once with unexpectedNull; for example "id":
        // null throws here, while a missing id is caught only at construction.
        0 -> id = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "id", reader)
        1 -> publishedAt = dateAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("publishedAt", "publishedAt", reader)
        2 -> images = imagesAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("images", "images", reader)
        // url and partners accept null, so a JSON null or an absent key leaves them null without
        // error.
        3 -> url = stringAdapter.fromJson(reader)
        4 -> hybrid = hybridAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hybrid", "hybrid", reader)
        5 -> partners = nullableListOfPartnerAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The object is closed before required fields are checked, so a missing key is reported only
    // once the whole object has been consumed.
    reader.endObject()
    // Required values are checked in argument order; for example {"id":1} throws missingProperty
    // for publishedAt first, and images and hybrid are never reached.
    return HybridDetailItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        publishedAt = publishedAt ?: throw Util.missingProperty("publishedAt", "publishedAt",
            reader),
        images = images ?: throw Util.missingProperty("images", "images", reader),
        url = url,
        hybrid = hybrid ?: throw Util.missingProperty("hybrid", "hybrid", reader),
        partners = partners
    )
  }

  override fun toJson(writer: JsonWriter, value: HybridDetailItem?) {
    // A null item is rejected instead of being written as JSON null; a caller needing null output
    // wraps this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("publishedAt")
    dateAdapter.toJson(writer, value.publishedAt)
    writer.name("images")
    imagesAdapter.toJson(writer, value.images)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("hybrid")
    hybridAdapter.toJson(writer, value.hybrid)
    writer.name("partners")
    nullableListOfPartnerAdapter.toJson(writer, value.partners)
    writer.endObject()
  }
}
