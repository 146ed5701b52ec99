/*
 * Converts HybridItem to and from a JSON object with three keys, using Int, Date and Hybrid
 * adapters created once from the given Moshi. fromJson collects values by key index and skips
 * unknown keys. It builds the item only after the object is fully read, so an explicit null and a
 * missing key raise different errors. toJson writes id, publishedAt and hybrid in that order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class HybridItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HybridItem>() {
  /**
   * selectName returns 0 to 2 in this order, and each index picks a when branch below, so the list
   * and the branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "publishedAt", "hybrid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "publishedAt")

  private val hybridAdapter: JsonAdapter<Hybrid> = moshi.adapter(Hybrid::class.java, emptySet(),
      "hybrid")

  override fun toString(): String = "GeneratedJsonAdapter(HybridItem)"

  override fun fromJson(reader: JsonReader): HybridItem {
    var id: Int? = null
    var publishedAt: Date? = null
    var hybrid: Hybrid? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "id", reader)
        1 -> publishedAt = dateAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("publishedAt", "publishedAt", reader)
        2 -> hybrid = hybridAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hybrid", "hybrid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key keeps the last value read; missing keys throw missingProperty, checked in the
    // order id, publishedAt, hybrid.
    return HybridItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        publishedAt = publishedAt ?: throw Util.missingProperty("publishedAt", "publishedAt",
            reader),
        hybrid = hybrid ?: throw Util.missingProperty("hybrid", "hybrid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: HybridItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("publishedAt")
    dateAdapter.toJson(writer, value.publishedAt)
    writer.name("hybrid")
    hybridAdapter.toJson(writer, value.hybrid)
    writer.endObject()
  }
}
