/*
 * Reads and writes a TimelineResponse JSON object through Moshi, passing each of its three fields
 * to a nested adapter built once from the Moshi instance in the constructor. fromJson makes one
 * pass over the object's keys, collects values into local nullable variables, and builds the
 * response only after endObject. items and pagination are required, while tags may be absent or
 * null. toJson writes the three keys in a fixed order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TimelineResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TimelineResponse>() {
    /**
     * selectName returns the position of the key in this list, so the branches 0, 1 and 2 below
     * must stay in the same order as these names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("items",
        "tags",
        "pagination")

    private val timelineItemListAdapter: JsonAdapter<List<TimelineItem>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TimelineItem::class.java),
        emptySet(), "items")

    private val tagListAdapter: JsonAdapter<List<Tag>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Tag::class.java),
        emptySet(), "tags")

    private val paginationAdapter: JsonAdapter<Pagination> = moshi.adapter(Pagination::class.java, emptySet(), "pagination")

    override fun fromJson(reader: JsonReader): TimelineResponse {
        reader.beginObject()

        var timelineItems: List<TimelineItem>? = null
        var tags: List<Tag>? = null
        var pagination: Pagination? = null

        while(reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for items fails here at once, while a missing items key is caught
                // after the loop by missingProperty.
                0 -> timelineItems = timelineItemListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                // For tags, a JSON null and a missing key both leave the field null.
                1 -> tags = tagListAdapter.fromJson(reader)
                2 -> pagination = paginationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pagination", "pagination", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue moves past the unknown key's value, whether it is a scalar, array
                    // or object, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        return TimelineResponse(timelineItems ?: throw Util.missingProperty("items", "items", reader),
                tags,
                pagination ?: throw Util.missingProperty("pagination", "pagination", reader))
    }

    override fun toJson(writer: JsonWriter, value_: TimelineResponse?) {
        if (value_ == null) {
            // A null response cannot be written as an object, so it fails here rather than
            // emitting JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        timelineItemListAdapter.toJson(writer, value_.items)
        writer.name("tags")
        tagListAdapter.toJson(writer, value_.tags)
        writer.name("pagination")
        paginationAdapter.toJson(writer, value_.pagination)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TimelineResponse)"
}
