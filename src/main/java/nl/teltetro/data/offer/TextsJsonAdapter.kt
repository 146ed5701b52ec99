/*
 * Converts Texts to and from a JSON object with five nullable string fields, and one String
 * adapter serves all five. fromJson maps each name to a field by its index in the options table
 * and skips unknown names along with their values. Fields that are absent stay null. toJson passes
 * every field, null or not, to the string adapter under its name.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * This is the adapter for [Texts].
 */
class TextsJsonAdapter(moshi: Moshi) : JsonAdapter<Texts>() {
	/**
	 * The order here must match the indices in fromJson. For example, "footer" is index 3.
	 * Reordering this list would put values into the wrong fields.
	 */
	private val options: JsonReader.Options =
		JsonReader.Options.of("title", "body", "action", "footer", "button")
	private val stringAdapter: JsonAdapter<String> =
		moshi.adapter(String::class.java, emptySet(), "title")

	override fun fromJson(reader: JsonReader): Texts {
		reader.beginObject()
		var title: String? = null
		var body: String? = null
		var action: String? = null
		var footer: String? = null
		var button: String? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// There is no null check, so a JSON null or a later repeat of the same key
				// overwrites any earlier value.
				0 -> title = stringAdapter.fromJson(reader)
				1 -> body = stringAdapter.fromJson(reader)
				2 -> action = stringAdapter.fromJson(reader)
				3 -> footer = stringAdapter.fromJson(reader)
				4 -> button = stringAdapter.fromJson(reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return Texts(
				title = title,
				body = body,
				action = action,
				footer = footer,
				button = button
		)
	}

	override fun toJson(writer: JsonWriter, value_: Texts?) {
		if (value_ == null) {
			// A null root value is rejected. Wrapping this adapter with nullSafe() is how a null
			// gets written.
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("title")
		stringAdapter.toJson(writer, value_.title)
		writer.name("body")
		stringAdapter.toJson(writer, value_.body)
		writer.name("action")
		stringAdapter.toJson(writer, value_.action)
		writer.name("footer")
		stringAdapter.toJson(writer, value_.footer)
		writer.name("button")
		stringAdapter.toJson(writer, value_.button)
		writer.endObject()
	}

	/**
	 * The capacity 27 is the exact result length: 21 characters of prefix, 5 for "Texts" and 1 for
	 * the closing parenthesis.
	 */
	override fun toString(): String = buildString(27) {
		append("GeneratedJsonAdapter(").append("Texts").append(')')
	}
}
