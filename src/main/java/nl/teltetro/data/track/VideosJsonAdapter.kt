/*
 * Maps a JSON object with type, tag and id keys to Videos and back, using one shared String
 * adapter for all three. Because every field is nullable, fromJson never fails on an absent key
 * and leaves that field null.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideosJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<Videos>() {
	private val options: JsonReader.Options = JsonReader.Options.of(
		"type",
		"tag",
		"id",
	)

	/**
	 * One adapter serves all three fields; "type" is only the property name given for this lookup.
	 */
	private val stringAdapter: JsonAdapter<String> =
		moshi.adapter(
			String::class.java,
			emptySet(),
			"type",
		)

	override fun fromJson(reader: JsonReader): Videos {
		reader.beginObject()
		var type: String? = null
		var tag: String? = null
		var id: String? = null
		while (reader.hasNext()) {
			// Unknown names give -1 and are skipped along with their value, and a repeated key
			// keeps its last value.
			when (reader.selectName(options)) {
				0 -> type = stringAdapter.fromJson(reader)
				1 -> tag = stringAdapter.fromJson(reader)
				2 -> id = stringAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return Videos(
			type = type,
			tag = tag,
			id = id,
		)
	}

	override fun toJson(writer: JsonWriter, value_: Videos?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		// Each call writes all three keys in the order that options declares them.
		writer.beginObject()
		writer.name("type")
		stringAdapter.toJson(writer, value_.type)
		writer.name("tag")
		stringAdapter.toJson(writer, value_.tag)
		writer.name("id")
		stringAdapter.toJson(writer, value_.id)
		writer.endObject()
	}

	/**
	 * 28 is the exact length: 21 for "GeneratedJsonAdapter(", 6 for "Videos" and 1 for ")".
	 */
	override fun toString(): String = buildString(28) {
		append("GeneratedJsonAdapter(").append("Videos").append(')')
	}
}
