/*
 * Converts FeaturedComments to and from JSON with Moshi. fromJson records in a bit mask whether
 * "count" was seen: if so it calls the primary constructor directly, otherwise it builds the
 * object through Kotlin's synthetic defaults constructor, found by reflection once and kept in
 * constructorRef. "featured" may be null or absent and stays null either way.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import nl.teltetro.data.comments.CommentItemResponse

@Suppress("unused", "DEPRECATION", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier", "LocalVariableName", "RedundantSetter", "PublicApiImplicitType")
public class FeaturedCommentsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeaturedComments>() {
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FeaturedComments").append(')')
  }

  @Volatile
  private var constructorRef: Constructor<FeaturedComments>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("count", "featured")

  private val countAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

  private val featuredAdapter: JsonAdapter<List<CommentItemResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CommentItemResponse::class.java),
      emptySet(), "featured")

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): FeaturedComments {
    var count: Int = 0
    var featured: kotlin.collections.List<CommentItemResponse>? = null
    // bit 0 is cleared once "count" has been read
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
      0 -> {
        count = countAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
            reader)
        mask0 = mask0 and 0xfffffffe.toInt()
      }
      1 -> featured = featuredAdapter.fromJson(reader)
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      }
    }
    reader.endObject()
    // Example: {"count":3} leaves mask0 at 0xfffffffe and goes straight to the constructor, while
    // {"featured":[]} keeps -1 and falls through to the reflective path, where count ends up as
    // its default 0.
    if (mask0 == 0xfffffffe.toInt()) {
      return FeaturedComments(
          count = count,
          featured = featured
      )
    }
    // "count" was absent: the synthetic defaults constructor fills in its default value
    val localConstructor: Constructor<FeaturedComments> = this.constructorRef
        ?: FeaturedComments::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
    // The arguments follow the synthetic signature: the two fields, the mask whose set bits select
    // defaults, and null for the marker parameter.
    return localConstructor.newInstance(count, featured, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: FeaturedComments?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    countAdapter.toJson(writer, value_.count)
    writer.name("featured")
    featuredAdapter.toJson(writer, value_.featured)
    writer.endObject()
  }
}
