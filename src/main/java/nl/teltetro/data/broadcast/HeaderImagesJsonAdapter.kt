/*
 * Converts HeaderImages to and from JSON with one shared nullable String adapter for all six
 * fields. Reading maps each known key to its options index, 0 to 5, and skips anything else.
 * Writing emits all six names in a fixed order.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```kotlin
 * val jsonAdapter = HeaderImagesJsonAdapter(moshi)
 * ```
 */
public class HeaderImagesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HeaderImages>() {
  private val options: JsonReader.Options = JsonReader.Options.of("web", "dj_phone_thumb",
      "site_tile", "site_header", "app_player_header", "promo_nederlandfm")

  /**
   * One adapter serves every field since all six are String?; the "web" argument only names the
   * field in Moshi's error messages.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "web")

  /**
   * Nothing is required here. An empty object yields a HeaderImages with every field null, a JSON
   * null leaves that field null, and a repeated key keeps its last value. Example:
   * {"web":"w","other":[1]} reads web = "w", skips other, and leaves the remaining five null.
   */
  public override fun fromJson(reader: JsonReader): HeaderImages {
    var web: String? = null
    var djPhoneThumb: String? = null
    var siteTile: String? = null
    var siteHeader: String? = null
    var appPlayerHeader: String? = null
    var promoNederlandfm: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> web = stringAdapter.fromJson(reader)
        1 -> djPhoneThumb = stringAdapter.fromJson(reader)
        2 -> siteTile = stringAdapter.fromJson(reader)
        3 -> siteHeader = stringAdapter.fromJson(reader)
        4 -> appPlayerHeader = stringAdapter.fromJson(reader)
        5 -> promoNederlandfm = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HeaderImages(
        web = web,
        djPhoneThumb = djPhoneThumb,
        siteTile = siteTile,
        siteHeader = siteHeader,
        appPlayerHeader = appPlayerHeader,
        promoNederlandfm = promoNederlandfm
    )
  }

  public override fun toJson(writer: JsonWriter, value_: HeaderImages?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("web")
    stringAdapter.toJson(writer, value_.web)
    writer.name("dj_phone_thumb")
    stringAdapter.toJson(writer, value_.djPhoneThumb)
    writer.name("site_tile")
    stringAdapter.toJson(writer, value_.siteTile)
    writer.name("site_header")
    stringAdapter.toJson(writer, value_.siteHeader)
    writer.name("app_player_header")
    stringAdapter.toJson(writer, value_.appPlayerHeader)
    writer.name("promo_nederlandfm")
    stringAdapter.toJson(writer, value_.promoNederlandfm)
    writer.endObject()
  }

  /**
   * 34 matches the finished length: 21 + 12 + 1.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HeaderImages").append(')') }
}
