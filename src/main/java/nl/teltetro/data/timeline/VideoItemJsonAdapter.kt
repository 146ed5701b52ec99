/*
 * Converts VideoItem to and from a JSON object with Moshi, delegating each field to an adapter
 * fetched once from the supplied Moshi in the constructor. fromJson reads names in any order into
 * local nullable variables, checks the required ones after the object ends, and then builds the
 * item. toJson writes all twelve names in a fixed order. Related items are read through the
 * TimelineItem list adapter, so whatever the Moshi instance resolves for TimelineItem decides how
 * nested items are decoded.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

internal class VideoItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoItem>() {
  /**
   * A name's position in this list is the index selectName returns, so the when branches in
   * fromJson depend on this order; inserting or reordering a name shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "publishedAt",
      "title", "images", "video", "tags", "comments", "html", "url", "related", "partners", "adTag")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "publishedAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val imagesAdapter: JsonAdapter<Images> = moshi.adapter(Images::class.java, emptySet(),
      "images")

  private val videoAdapter: JsonAdapter<Video> = moshi.adapter(Video::class.java, emptySet(),
      "video")

  private val nullableListOfTagAdapter: JsonAdapter<List<Tag>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(),
      "tags")

  private val featuredCommentsAdapter: JsonAdapter<FeaturedComments> =
      moshi.adapter(FeaturedComments::class.java, emptySet(), "comments")

  /**
   * Serves "html", "url" and "adTag". Only the callers' null checks separate it from stringAdapter.
   */
  private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "html")

  private val nullableListOfTimelineItemAdapter: JsonAdapter<List<TimelineItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimelineItem::class.java),
      emptySet(), "related")

  private val nullableListOfPartnerAdapter: JsonAdapter<List<Partner>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Partner::class.java), emptySet(),
      "partners")

  /**
   * Starting from all-null locals, each recognised name overwrites its variable, so a name
   * repeated in the input keeps its last value.
   */
  override fun fromJson(reader: JsonReader): VideoItem {
    var id: Int? = null
    var publishedAt: Date? = null
    var title: String? = null
    var images: Images? = null
    var video: Video? = null
    var tags: List<Tag>? = null
    var comments: FeaturedComments? = null
    var html: String? = null
    var url: String? = null
    var relatedItems: List<TimelineItem>? = null
    var partners: List<Partner>? = null
    var adTag: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Required fields reject an explicit JSON null at once, reporting the path of that value,
        // rather than waiting for the missing-property checks after the loop.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> publishedAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedAt",
            "publishedAt", reader)
        2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        3 -> images = imagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images",
            "images", reader)
        4 -> video = videoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("video", "video",
            reader)
        // Fields 5 and 7 to 11 accept both null and absence, and stay null in the result.
        5 -> tags = nullableListOfTagAdapter.fromJson(reader)
        // Unlike tags, comments is required: an explicit null throws here, and an absent name
        // throws when the item is built.
        6 -> comments = featuredCommentsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "comments", "comments", reader)
        7 -> html = nullableStringAdapter.fromJson(reader)
        8 -> url = nullableStringAdapter.fromJson(reader)
        9 -> relatedItems = nullableListOfTimelineItemAdapter.fromJson(reader)
        10 -> partners = nullableListOfPartnerAdapter.fromJson(reader)
        11 -> adTag = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Any required field still null here was never present in the object, so missingProperty is
    // thrown instead of unexpectedNull; for example, an object holding only id and title fails on
    // publishedAt, the first check in argument order.
    return VideoItem(
        id = id?: throw Util.missingProperty("id", "id", reader),
        publishedAt = publishedAt?: throw Util.missingProperty("publishedAt", "publishedAt",
            reader),
        title = title?: throw Util.missingProperty("title", "title", reader),
        images = images?: throw Util.missingProperty("images", "images", reader),
        video = video?: throw Util.missingProperty("video", "video", reader),
        tags = tags,
        comments = comments?: throw Util.missingProperty("comments", "comments", reader),
        html = html,
        url = url,
        related = relatedItems,
        partners = partners,
        adTag = adTag)
  }

  /**
   * Requires a non-null value, writes names in the same order as options, and passes null optional
   * fields to their adapters unchanged.
   */
  override fun toJson(writer: JsonWriter, value_: VideoItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("publishedAt")
    dateAdapter.toJson(writer, value_.publishedAt)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("images")
    imagesAdapter.toJson(writer, value_.images)
    writer.name("video")
    videoAdapter.toJson(writer, value_.video)
    writer.name("tags")
    nullableListOfTagAdapter.toJson(writer, value_.tags)
    writer.name("comments")
    featuredCommentsAdapter.toJson(writer, value_.comments)
    writer.name("html")
    nullableStringAdapter.toJson(writer, value_.html)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("related")
    nullableListOfTimelineItemAdapter.toJson(writer, value_.related)
    writer.name("partners")
    nullableListOfPartnerAdapter.toJson(writer, value_.partners)
    writer.name("adTag")
    nullableStringAdapter.toJson(writer, value_.adTag)
    writer.endObject()
  }

  /**
   * The initial capacity of 31 is the exact length of the string produced.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("VideoItem").append(')') }
}
