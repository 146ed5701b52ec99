/*
 * Converts TrackEdition to and from a JSON object with the keys position, edition and list. The
 * constructor asks the supplied Moshi once for one delegate adapter per property, so Moshi must
 * already resolve Int, Edition and Item. fromJson gathers values into local variables and builds
 * TrackEdition only after the closing brace. toJson writes all three keys in a fixed order.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

public class TrackEditionJsonAdapter(moshi: Moshi) : JsonAdapter<TrackEdition>() {
  /**
   * The key order fixes the indices that selectName returns (position 0, edition 1, list 2), and
   * the when branches in fromJson depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("position", "edition", "list")

  private val positionAdapter: JsonAdapter<Int> = moshi.adapter(
      Int::class.java, emptySet(), "position")

  private val editionAdapter: JsonAdapter<Edition> = moshi.adapter(Edition::class.java,
      emptySet(), "edition")

  private val listAdapter: JsonAdapter<Item> = moshi.adapter(Item::class.java, emptySet(),
      "list")

  /**
   * All three properties are required: a JSON null throws at once through unexpectedNull, and a
   * missing key throws through missingProperty after endObject. For {"position": 3, "x": true,
   * "edition": {…}, "list": {…}} the names select 0, -1, 1 and 2, the "x" pair is skipped, and a
   * TrackEdition with position 3 is returned. If a key is repeated, the last value wins.
   */
  override fun fromJson(reader: JsonReader): TrackEdition {
    reader.beginObject()
    var position: Int? = null
    var edition: Edition? = null
    var list: Item? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          position = positionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
              "position", reader)
        }
        1 -> {
          edition = editionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("edition",
              "edition", reader)
        }
        2 -> {
          list = listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "list", reader)
        }
      }
    }
    reader.endObject()
    return TrackEdition(
        position = position ?: throw Util.missingProperty("position", "position", reader),
        edition = edition ?: throw Util.missingProperty("edition", "edition", reader),
        list = list ?: throw Util.missingProperty("list", "list", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TrackEdition?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("position")
    positionAdapter.toJson(writer, value_.position)
    writer.name("edition")
    editionAdapter.toJson(writer, value_.edition)
    writer.name("list")
    listAdapter.toJson(writer, value_.list)
    writer.endObject()
  }

  public override fun toString(): String {
    // The capacity 34 is exactly the length of "GeneratedJsonAdapter(TrackEdition)": 21 + 12 + 1
    // characters.
    val builder = StringBuilder(34)
    builder.append("GeneratedJsonAdapter(").append("TrackEdition")
    builder.append(')')
    return builder.toString()
  }
}
