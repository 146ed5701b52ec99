/*
 * Converts OfferItemResponse to and from a JSON object of eleven keys. fromJson holds each value
 * in a nullable local while it scans. It dispatches by the index that selectName returns to one of
 * seven adapters built once at construction, and several fields share one adapter. After endObject
 * it builds the response and throws only if apiCallback is absent or null. toJson writes all
 * eleven keys in a fixed order.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.helper.moshi.HexColor

internal class OfferItemResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfferItemResponse>() {
  /**
   * Position 0 (id) through 10 (actionLink) are the indexes the when in fromJson switches on, so
   * inserting a name here shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "copy", "state", "apiCallback", "backgroundColor",
      "buttonColor", "textColor", "duration", "assets", "badge", "actionLink")

  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val copyAdapter: JsonAdapter<Copy?> = moshi.adapter(Copy::class.java, emptySet(), "copy")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "state")

  /**
   * Declared non-null, yet fromJson still guards its result with unexpectedNull, so a JSON null
   * for apiCallback fails instead of passing through.
   */
  private val apiCallbackAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "apiCallback")

  // Qualifier annotations are read back from this field by name.
  @field:HexColor
  private val nullableIntAtHexColorAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType,
      Types.getFieldJsonQualifierAnnotations(OfferItemResponseJsonAdapter::class.java, "nullableIntAtHexColorAdapter"),
      "backgroundColor")

  /**
   * A plain Int adapter for duration, kept apart from the qualified one so that duration is read
   * without HexColor.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "duration")

  private val assetsAdapter: JsonAdapter<Assets?> = moshi.adapter(Assets::class.java, emptySet(),
      "assets")

  /**
   * 39 is 21 for the prefix, 17 for OfferItemResponse and 1 for the paren.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("OfferItemResponse").append(')') }

  override fun fromJson(reader: JsonReader): OfferItemResponse {
    var id: Long? = null
    var copy: Copy? = null
    var state: String? = null
    var apiCallback: String? = null
    var backgroundColor: Int? = null
    var buttonColor: Int? = null
    var textColor: Int? = null
    var duration: Int? = null
    var assets: Assets? = null
    var badge: String? = null
    var actionLink: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader)
        1 -> copy = copyAdapter.fromJson(reader)
        2 -> state = stringAdapter.fromJson(reader)
        // A present but null apiCallback throws at once, and an absent one is caught later by
        // missingProperty.
        3 -> apiCallback = apiCallbackAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiCallback",
            "apiCallback", reader)
        // All three colour keys share the one HexColor-qualified adapter, whose qualifiers are
        // read from its field by the string name passed to Types.getFieldJsonQualifierAnnotations,
        // so that string must stay equal to the property name.
        4 -> backgroundColor = nullableIntAtHexColorAdapter.fromJson(reader)
        5 -> buttonColor = nullableIntAtHexColorAdapter.fromJson(reader)
        6 -> textColor = nullableIntAtHexColorAdapter.fromJson(reader)
        7 -> duration = intAdapter.fromJson(reader)
        8 -> assets = assetsAdapter.fromJson(reader)
        9 -> badge = stringAdapter.fromJson(reader)
        10 -> actionLink = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only apiCallback is checked here; any other missing key leaves its field null, and a key
    // repeated in the input keeps its last value.
    return OfferItemResponse(
        id = id,
        copy = copy,
        state = state,
        apiCallback = apiCallback ?: throw Util.missingProperty("apiCallback", "apiCallback", reader),
        backgroundColor = backgroundColor,
        buttonColor = buttonColor,
        textColor = textColor,
        duration = duration,
        assets = assets,
        badge = badge,
        actionLink = actionLink
    )
  }

  override fun toJson(writer: JsonWriter, value_: OfferItemResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The key order here matches options, but readers do not rely on it, since fromJson matches
    // keys by name in any order.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("copy")
    copyAdapter.toJson(writer, value_.copy)
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.name("apiCallback")
    apiCallbackAdapter.toJson(writer, value_.apiCallback)
    writer.name("backgroundColor")
    nullableIntAtHexColorAdapter.toJson(writer, value_.backgroundColor)
    writer.name("buttonColor")
    nullableIntAtHexColorAdapter.toJson(writer, value_.buttonColor)
    writer.name("textColor")
    nullableIntAtHexColorAdapter.toJson(writer, value_.textColor)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.name("assets")
    assetsAdapter.toJson(writer, value_.assets)
    writer.name("badge")
    stringAdapter.toJson(writer, value_.badge)
    writer.name("actionLink")
    stringAdapter.toJson(writer, value_.actionLink)
    writer.endObject()
  }
}
