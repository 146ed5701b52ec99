/*
 * Reads and writes a UserResponse as a JSON object with snake_case keys, and hands the nested
 * user_picture object to the adapter that Moshi supplies for UserPictureResponse. All four
 * properties are required. fromJson fails at once on an explicit null, and after the object closes
 * it fails on any key that never appeared.
 */
package nl.teltetro.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A JsonAdapter for [UserResponse] with Moshi.
 */
public class UserResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserResponse>() {
  /**
   * The index order here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("first_name", "last_name",
      "user_picture", "spotify_connected")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  private val userPictureResponseAdapter: JsonAdapter<UserPictureResponse> =
      moshi.adapter(UserPictureResponse::class.java, emptySet(), "userPicture")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "spotifyConnected")

  override fun fromJson(reader: JsonReader): UserResponse {
    reader.beginObject()

    var firstName: String? = null
    var lastName: String? = null
    var userPicture: UserPictureResponse? = null
    var spotifyConnected: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped along with their whole value, including nested objects, so
          // they never reach a branch.
          reader.skipName()
          reader.skipValue()
        }
        // Both the property name and the JSON key are passed to the error, so the message can
        // point to either one.
        0 -> firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
            "first_name", reader)
        1 -> lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
            "last_name", reader)
        2 -> userPicture = userPictureResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "userPicture", "user_picture", reader)
        3 -> spotifyConnected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "spotifyConnected", "spotify_connected", reader)
      }
    }
    reader.endObject()

    // For example, {"first_name":"A","last_name":"B","spotify_connected":true} is read to the end
    // and then fails on userPicture.
    return UserResponse(
        firstName = firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
        lastName = lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
        userPicture = userPicture ?: throw Util.missingProperty("userPicture", "user_picture",
            reader),
        spotifyConnected = spotifyConnected ?: throw Util.missingProperty("spotifyConnected",
            "spotify_connected", reader))
  }

  override fun toJson(writer: JsonWriter, value_: UserResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written in the same order as options, and each one gets a value because every
    // UserResponse property is non-null.
    writer.beginObject()
    writer.name("first_name")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("user_picture")
    userPictureResponseAdapter.toJson(writer, value_.userPicture)
    writer.name("spotify_connected")
    booleanAdapter.toJson(writer, value_.spotifyConnected)
    writer.endObject()
  }

  /**
   * Capacity 34 is the exact length of the result: 21 prefix characters, 12 for UserResponse and 1
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("UserResponse").append(')')
  }
}
