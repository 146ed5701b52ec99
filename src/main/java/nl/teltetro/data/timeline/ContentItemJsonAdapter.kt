/*
 * Converts ContentItem to and from JSON with Moshi, field by field. The constructor asks Moshi for
 * one delegate adapter per field type. fromJson streams an object's keys through
 * JsonReader.Options and collects values into local nullable variables, then builds the item once
 * the object ends. Required fields fail either on an explicit JSON null or when their key never
 * appears, while optional fields stay null. toJson writes every key in a fixed order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.util.Date

public class ContentItemJsonAdapter(moshi: Moshi) : JsonAdapter<ContentItem>() {
  /**
   * The key order here defines the indices matched in fromJson's when; inserting a key shifts
   * every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "publishedAt", "format", "title",
      "intro", "images", "tags", "comments", "html", "url", "related", "partners")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "publishedAt")

  private val formatAdapter: JsonAdapter<TimelineLayout> =
      moshi.adapter<TimelineLayout>(TimelineLayout::class.java, emptySet(), "format")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")

  /**
   * This adapter is shared by intro, html and url, even though it was requested with the name
   * intro.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "intro")

  private val imagesAdapter: JsonAdapter<Images> = moshi.adapter<Images>(Images::class.java, emptySet(),
      "images")

  private val tagsAdapter: JsonAdapter<List<Tag>?> =
      moshi.adapter<List<Tag>?>(Types.newParameterizedType(List::class.java,
      Tag::class.java), emptySet(), "tags")

  private val commentsAdapter: JsonAdapter<FeaturedComments> =
      moshi.adapter<FeaturedComments>(FeaturedComments::class.java, emptySet(), "comments")

  /**
   * Because this adapter is requested in the constructor, a Moshi instance without a TimelineItem
   * adapter fails when this adapter is built, not on the first parse.
   */
  private val relatedAdapter: JsonAdapter<List<TimelineItem>?> =
      moshi.adapter<List<TimelineItem>?>(Types.newParameterizedType(List::class.java,
      TimelineItem::class.java), emptySet(), "related")

  private val partnersAdapter: JsonAdapter<List<Partner>?> =
      moshi.adapter<List<Partner>?>(Types.newParameterizedType(List::class.java,
      Partner::class.java), emptySet(), "partners")

  /**
   * Absent keys keep their null initial values, and a key seen twice keeps its last value, since
   * each branch simply overwrites.
   */
  override public fun fromJson(reader: JsonReader): ContentItem {
    var id: Int? = null
    var publishedAt: Date? = null
    var format: TimelineLayout? = null
    var title: String? = null
    var intro: String? = null
    var images: Images? = null
    var tags: List<Tag>? = null
    var comments: FeaturedComments? = null
    var html: String? = null
    var url: String? = null
    var related: List<TimelineItem>? = null
    var partners: List<Partner>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for a name not listed there.
      when (reader.selectName(options)) {
        -1 -> {
//           Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for a required field throws unexpectedNull here, while a missing key is
        // caught later by missingProperty; for example "id": null fails on this line, and no id
        // key at all fails at construction.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> publishedAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedAt",
            "publishedAt", reader)
        2 -> format = formatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("format", "format", reader)
        3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        4 -> intro = nullableStringAdapter.fromJson(reader)
        5 -> images = imagesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images", "images", reader)
        6 -> tags = tagsAdapter.fromJson(reader)
        7 -> comments = commentsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comments",
            "comments", reader)
        8 -> html = nullableStringAdapter.fromJson(reader)
        9 -> url = nullableStringAdapter.fromJson(reader)
        10 -> related = relatedAdapter.fromJson(reader)
        11 -> partners = partnersAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Required values are checked only after the whole object is read, so the JSON keys may come
    // in any order.
    return ContentItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        publishedAt = publishedAt ?: throw Util.missingProperty("publishedAt", "publishedAt", reader),
        format = format ?: throw Util.missingProperty("format", "format", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        intro = intro,
        images = images ?: throw Util.missingProperty("images", "images", reader),
        tags = tags,
        comments = comments ?: throw Util.missingProperty("comments", "comments", reader),
        html = html,
        url = url,
        related = related,
        partners = partners
    )
  }

  override public fun toJson(writer: JsonWriter, value_: ContentItem?) {
    // A null item is rejected rather than written as JSON null; callers who want null output wrap
    // the adapter with nullSafe, as the message says.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written in the same order as options, and nullable fields are handed to their
    // adapters even when they are null.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("publishedAt")
    dateAdapter.toJson(writer, value_.publishedAt)
    writer.name("format")
    formatAdapter.toJson(writer, value_.format)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("intro")
    nullableStringAdapter.toJson(writer, value_.intro)
    writer.name("images")
    imagesAdapter.toJson(writer, value_.images)
    writer.name("tags")
    tagsAdapter.toJson(writer, value_.tags)
    writer.name("comments")
    commentsAdapter.toJson(writer, value_.comments)
    writer.name("html")
    nullableStringAdapter.toJson(writer, value_.html)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("related")
    relatedAdapter.toJson(writer, value_.related)
    writer.name("partners")
    partnersAdapter.toJson(writer, value_.partners)
    writer.endObject()
  }

  override public fun toString(): String {
    // The capacity 33 is the exact length of GeneratedJsonAdapter(ContentItem): 21 plus 11 plus 1
    // characters.
    return buildString(33) {
        append("GeneratedJsonAdapter(")
        append("ContentItem")
        append(')')
    }
  }
}
