/*
 * Reads and writes TracksResponse as a JSON object with the keys played_tracks and pagination,
 * handing each value to a nested Moshi adapter. fromJson walks the keys once, skips unknown ones
 * and fails when a required field is null or absent. toJson always writes both keys in a fixed
 * order.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nl.teltetro.data.timeline.Pagination

class TracksResponseJsonAdapter(
	moshi: Moshi,
) : JsonAdapter<TracksResponse>() {
	/**
	 * The index order here decides the branches in fromJson: 0 is played_tracks and 1 is
	 * pagination.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of(
		"played_tracks",
		"pagination",
	)

	/**
	 * The last argument is the property name Moshi attaches to this lookup; the JSON key itself is
	 * played_tracks.
	 */
	private val itemsAdapter: JsonAdapter<List<TrackResponse>> =
		moshi.adapter(
			Types.newParameterizedType(
				List::class.java,
				TrackResponse::class.java,
			),
			emptySet(),
			"items",
		)

	private val paginationAdapter: JsonAdapter<Pagination> =
		moshi.adapter(
			Pagination::class.java,
			emptySet(),
			"pagination",
		)

	override fun fromJson(reader: JsonReader): TracksResponse {
		reader.beginObject()
		var items: List<TrackResponse>? = null
		var pagination: Pagination? = null
		while (reader.hasNext()) {
			// selectName returns -1 for names not in options. If a key repeats, the later value
			// overwrites the earlier one.
			when (reader.selectName(options)) {
				// A JSON null here throws at once, before the missing-property check is reached.
				0 -> items = itemsAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("items", "played_tracks", reader)
				1 -> pagination = paginationAdapter.fromJson(reader)
						?: throw Util.unexpectedNull("pagination", "pagination", reader)
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// The missing-property checks run only after endObject, so an absent key is reported once
		// the whole object has been read.
		return TracksResponse(
			items = items ?: throw Util.missingProperty("items", "played_tracks", reader),
			pagination = pagination ?: throw Util.missingProperty("pagination", "pagination",
					reader),
		)
	}

	override fun toJson(writer: JsonWriter, value_: TracksResponse?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("played_tracks")
		itemsAdapter.toJson(writer, value_.items)
		writer.name("pagination")
		paginationAdapter.toJson(writer, value_.pagination)
		writer.endObject()
	}

	/**
	 * Capacity 36 is the exact length: 21 for "GeneratedJsonAdapter(", 14 for "TracksResponse" and
	 * 1 for ")".
	 */
	override fun toString(): String = buildString(36) {
		append("GeneratedJsonAdapter(").append("TracksResponse").append(')')
	}
}
