/*
 * Reads and writes a UserPictureResponse as a JSON object with the keys url and thumb_url, both
 * optional. Unknown keys are skipped, and a repeated key keeps its last value. An absent key or a
 * null value leaves that property null.
 */
package nl.teltetro.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A JsonAdapter for [UserPictureResponse] with Moshi.
 */
public class UserPictureResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserPictureResponse>() {
  /**
   * selectName returns an index into this list, so 0 maps to url and 1 maps to thumb_url in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "thumb_url")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "url")

  override fun fromJson(reader: JsonReader): UserPictureResponse {
    reader.beginObject()

    var url: String? = null
    var thumbUrl: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> url = stringAdapter.fromJson(reader)
        1 -> thumbUrl = stringAdapter.fromJson(reader)
      }
    }
    reader.endObject()

    return UserPictureResponse(
        url = url,
        thumbUrl = thumbUrl)
  }

  override fun toJson(writer: JsonWriter, value_: UserPictureResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("thumb_url")
    stringAdapter.toJson(writer, value_.thumbUrl)
    writer.endObject()
  }

  /**
   * Capacity 41 is the exact length of the result: 21 prefix characters, 19 for the type name and
   * 1 closing parenthesis.
   */
  public override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("UserPictureResponse").append(')')
  }
}
