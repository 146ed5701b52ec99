/*
 * Converts between Presenter and its JSON object through Moshi. fromJson reads each key once,
 * using its position in options to choose the adapter and the target variable, and skips unknown
 * keys. Required fields reject JSON null as soon as they are read and reject absence after the
 * object closes. The nullable fields accept both null and absence. toJson writes all thirteen keys
 * in the options order, delegating dj_images to the HeaderImages adapter.
 */
package nl.teltetro.data.broadcast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class PresenterJsonAdapter(moshi: Moshi) : JsonAdapter<Presenter>() {
  /**
   * The position of each name is the index matched in fromJson, so "email" is 9 and "dj_images" is
   * 12. This list and those branches must change together.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of(
        "type",
        "id",
        "name",
        "slug",
        "twitter_name",
        "twitter_id",
        "instagram_id",
        "instagram_username",
        "facebook_url",
        "email",
        "description",
        "theme",
        "dj_images"
    )

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "type")

  /**
   * The primitive long type is used for the required id, so it never holds null.
   */
  private val longAdapter: JsonAdapter<Long> =
    moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

  /**
   * The boxed Long type lets twitterId and instagramId carry null, and both read and write through
   * this one adapter.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
    moshi.adapter(Long::class.javaObjectType, emptySet(), "twitterId")

  /**
   * This adapter is built from the same String class as stringAdapter. The difference is that
   * fromJson keeps a null from this one, while it throws on a null from stringAdapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
    moshi.adapter(String::class.java, emptySet(), "instagramUsername")

  /**
   * dj_images is decoded by whatever adapter Moshi supplies for HeaderImages, so its nested rules
   * apply there and not here.
   */
  private val headerImagesAdapter: JsonAdapter<HeaderImages> =
    moshi.adapter(HeaderImages::class.java, emptySet(), "djImages")

  override fun toString(): String = "GeneratedJsonAdapter(Presenter)"

  override fun fromJson(reader: JsonReader): Presenter {
    reader.beginObject()

    var type: String? = null
    var id: Long? = null
    var name: String? = null
    var slug: String? = null
    var twitterName: String? = null
    var twitterId: Long? = null
    var instagramId: Long? = null
    var instagramUsername: String? = null
    var facebookUrl: String? = null
    var email: String? = null
    var description: String? = null
    var theme: String? = null
    var djImages: HeaderImages? = null

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("type", "type", reader)

        // A non-null id is required, so a JSON null fails here with both the property name and the
        // key in the message.
        1 -> id = longAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("id", "id", reader)

        2 -> name = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("name", "name", reader)

        3 -> slug = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("slug", "slug", reader)

        4 -> twitterName = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("twitterName", "twitter_name", reader)

        // Optional keys 5 to 8 and 11 store whatever the nullable adapters return. A JSON null and
        // a missing key both leave null, and neither throws.
        5 -> twitterId = nullableLongAdapter.fromJson(reader)

        6 -> instagramId = nullableLongAdapter.fromJson(reader)

        7 -> instagramUsername = nullableStringAdapter.fromJson(reader)

        8 -> facebookUrl = nullableStringAdapter.fromJson(reader)

        9 -> email = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("email", "email", reader)
        10 -> description = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("description", "description", reader)
        11 -> theme = nullableStringAdapter.fromJson(reader)
        12 -> djImages = headerImagesAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("djImages", "dj_images", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value are skipped, so the next loop pass starts at the following
          // key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only the nine required fields are checked here. For example, input lacking "slug" raises
    // missingProperty for slug, while a missing "theme" simply gives a null theme.
    return Presenter(
        type =
        type ?: throw Util.missingProperty("type", "type", reader),
        id =
        id ?: throw Util.missingProperty("id", "id", reader),
        name =
        name ?: throw Util.missingProperty("name", "name", reader),
        slug =
        slug ?: throw Util.missingProperty("slug", "slug", reader),
        twitterName =
        twitterName ?: throw Util.missingProperty("twitterName", "twitter_name", reader),
        twitterId = twitterId,
        instagramId = instagramId,
        instagramUsername = instagramUsername,
        facebookUrl = facebookUrl,
        email =
        email ?: throw Util.missingProperty("email", "email", reader),
        description =
        description ?: throw Util.missingProperty("description", "description", reader),
        theme = theme,
        djImages =
        djImages ?: throw Util.missingProperty("djImages", "dj_images", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Presenter?) {
    // A null Presenter is rejected, so writing nullable values needs nullSafe().
    Objects.requireNonNull(
        value_, "value_ was null! Wrap in .nullSafe() to write nullable values."
    )
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_!!.type)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("twitter_name")
    stringAdapter.toJson(writer, value_.twitterName)
    writer.name("twitter_id")
    // Null optional values go to the nullable adapters unchanged, and the key is written before
    // each value regardless.
    nullableLongAdapter.toJson(writer, value_.twitterId)
    writer.name("instagram_id")
    nullableLongAdapter.toJson(writer, value_.instagramId)
    writer.name("instagram_username")
    nullableStringAdapter.toJson(writer, value_.instagramUsername)
    writer.name("facebook_url")
    nullableStringAdapter.toJson(writer, value_.facebookUrl)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("theme")
    nullableStringAdapter.toJson(writer, value_.theme)
    writer.name("dj_images")
    headerImagesAdapter.toJson(writer, value_.djImages)
    writer.endObject()
  }
}
