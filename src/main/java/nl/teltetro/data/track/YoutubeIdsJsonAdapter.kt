/*
 * Converts a one-key JSON object to YoutubeIds and back. fromJson ignores every key other than
 * default and leaves defaultId null when default is absent. toJson writes the default key for each
 * value it is given.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class YoutubeIdsJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<YoutubeIds>() {
	/**
	 * With a single option, selectName returns 0 for default and -1 for any other name.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("default")

	private val stringAdapter: JsonAdapter<String> =
		moshi.adapter(
			String::class.java,
			emptySet(),
			"default",
		)

	override fun fromJson(reader: JsonReader): YoutubeIds {
		reader.beginObject()
		var defaultId: String? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> defaultId = stringAdapter.fromJson(reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return YoutubeIds(
			defaultId = defaultId,
		)
	}

	override fun toJson(writer: JsonWriter, value_: YoutubeIds?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("default")
		stringAdapter.toJson(writer, value_.defaultId)
		writer.endObject()
	}

	/**
	 * 32 is the exact length: 21 for "GeneratedJsonAdapter(", 10 for "YoutubeIds" and 1 for ")".
	 */
	override fun toString(): String = buildString(32) {
		append("GeneratedJsonAdapter(").append("YoutubeIds").append(')')
	}
}
