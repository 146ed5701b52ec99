/*
 * Converts FavoritesTimelineResponse to and from a JSON object with Moshi, handing each field to
 * an adapter fetched from the Moshi instance at construction. Reading walks the keys, routes known
 * ones by their index in options and skips the rest; both fields are required, so the response is
 * built only once the whole object is consumed.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "DEPRECATION", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier", "LocalVariableName", "RedundantSetter", "PublicApiImplicitType")
public class FavoritesTimelineResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FavoritesTimelineResponse>() {
  /**
   * The capacity 47 is the exact result length: 21 characters of "GeneratedJsonAdapter(", 25 of
   * the class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("FavoritesTimelineResponse").append(')')
  }

  /**
   * Key order here fixes the indices matched in fromJson: 0 is "items", 1 is "pagination", and -1
   * is any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("items", "pagination")

  /**
   * The parameterized List<TimelineItem> type lets Moshi resolve an adapter that decodes every
   * element as TimelineItem.
   */
  private val itemsAdapter: JsonAdapter<List<TimelineItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimelineItem::class.java), emptySet(),
  "items")

  private val paginationAdapter: JsonAdapter<Pagination> =
      moshi.adapter(Pagination::class.java, emptySet(), "pagination")

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): FavoritesTimelineResponse {
    var items: kotlin.collections.List<TimelineItem>? = null
    var pagination: Pagination? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      // An explicit JSON null for either field throws at once, while a key that never appears is
      // only caught after endObject by missingProperty.
      0 -> items = itemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items",
          reader)
      1 -> pagination = paginationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pagination",
          "pagination", reader)
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    return FavoritesTimelineResponse(
        items = items ?: throw Util.missingProperty("items", "items", reader),
        pagination = pagination ?: throw Util.missingProperty("pagination", "pagination", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FavoritesTimelineResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    itemsAdapter.toJson(writer, value_.items)
    writer.name("pagination")
    paginationAdapter.toJson(writer, value_.pagination)
    writer.endObject()
  }
}
