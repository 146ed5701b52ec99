/*
 * Converts a JSON object with nine known keys into a UserInfo and back, with one Moshi sub-adapter
 * per value type. fromJson matches each key to a local variable by its position in options, and a
 * repeated key keeps its last value. Once the object closes, the four required values are checked
 * and the instance is built. toJson writes the same nine keys in a fixed order.
 */
package nl.teltetro.data.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A JsonAdapter for [UserInfo] with Moshi.
 */
public class UserInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserInfo>() {
  /**
   * selectName returns an index into this list, so the branch numbers in fromJson depend on this
   * order: uid is 0 and spotifyConnected is 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "profileId", "token",
      "refreshToken", "firstName", "lastName", "photoUrl", "thumbnailUrl", "spotifyConnected")

  /**
   * Shared by uid, token and refreshToken.
   */
  private val requiredStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "profileId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firstName")

  /**
   * The boxed Boolean type lets a JSON null be read as null instead of failing.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "spotifyConnected")

  override fun fromJson(reader: JsonReader): UserInfo {
    reader.beginObject()

    var uid: String? = null
    var profileId: Int? = null
    var token: String? = null
    var refreshToken: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var photoUrl: String? = null
    var thumbnailUrl: String? = null
    var spotifyConnected: Boolean? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // A key not in options gives -1, and both its name and its value are skipped so the
          // reader moves on to the next entry.
          reader.skipName()
          reader.skipValue()
        }
        // A key that is present with a null value fails here at once, while an absent key is only
        // detected after endObject.
        0 -> uid = requiredStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid",
            "uid", reader)
        1 -> profileId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profileId",
            "profileId", reader)
        2 -> token = requiredStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
            "token", reader)
        3 -> refreshToken = requiredStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "refreshToken", "refreshToken", reader)
        // For optional strings, both an explicit null and an absent key leave the value null.
        4 -> firstName = nullableStringAdapter.fromJson(reader)
        5 -> lastName = nullableStringAdapter.fromJson(reader)
        6 -> photoUrl = nullableStringAdapter.fromJson(reader)
        7 -> thumbnailUrl = nullableStringAdapter.fromJson(reader)
        8 -> spotifyConnected = booleanAdapter.fromJson(reader)
      }
    }
    reader.endObject()

    // A missing required key still lets the whole object be read first: for example
    // {"uid":"a","profileId":3,"token":"t"} fails here on refreshToken.
    return UserInfo(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        profileId = profileId ?: throw Util.missingProperty("profileId", "profileId", reader),
        token = token ?: throw Util.missingProperty("token", "token", reader),
        refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refreshToken",
            reader),
        firstName = firstName,
        lastName = lastName,
        photoUrl = photoUrl,
        thumbnailUrl = thumbnailUrl,
        spotifyConnected = spotifyConnected)
  }

  override fun toJson(writer: JsonWriter, value_: UserInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("uid")
    requiredStringAdapter.toJson(writer, value_.uid)
    writer.name("profileId")
    intAdapter.toJson(writer, value_.profileId)
    writer.name("token")
    requiredStringAdapter.toJson(writer, value_.token)
    writer.name("refreshToken")
    requiredStringAdapter.toJson(writer, value_.refreshToken)
    writer.name("firstName")
    // Whether a null optional value is written or left out depends on the writer's serializeNulls
    // setting.
    nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("lastName")
    nullableStringAdapter.toJson(writer, value_.lastName)
    writer.name("photoUrl")
    nullableStringAdapter.toJson(writer, value_.photoUrl)
    writer.name("thumbnailUrl")
    nullableStringAdapter.toJson(writer, value_.thumbnailUrl)
    writer.name("spotifyConnected")
    booleanAdapter.toJson(writer, value_.spotifyConnected)
    writer.endObject()
  }

  /**
   * Capacity 30 is the exact length of the result: 21 characters of prefix, 8 for UserInfo and 1
   * for the closing parenthesis.
   */
  public override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("UserInfo").append(')')
  }
}
