/*
 * Converts OfferSubscribedResponse to and from a JSON object with one required boolean field.
 * fromJson matches each name against a prebuilt options table, skips names it does not know, and
 * fails when the field is null or missing. toJson always writes the one field.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * This is the adapter for [OfferSubscribedResponse].
 */
class OfferSubscribedResponseJsonAdapter(moshi: Moshi) :
	JsonAdapter<OfferSubscribedResponse>() {
	/**
	 * Index 0 from selectName means "subscribed". A name outside the table gives -1.
	 */
	private val options: JsonReader.Options =
		JsonReader.Options.of("subscribed")
	private val booleanAdapter: JsonAdapter<Boolean> =
		moshi.adapter(Boolean::class.java, emptySet(), "subscribed")

	override fun fromJson(reader: JsonReader): OfferSubscribedResponse {
		reader.beginObject()
		var subscribed: Boolean? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					subscribed = booleanAdapter.fromJson(reader)
					// A JSON null is rejected rather than defaulted, because the property is
					// non-null. If the key repeats, the last non-null value wins.
					if (subscribed == null) {
						throw Util.unexpectedNull("subscribed", "subscribed", reader)
					}
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// An object without "subscribed", such as {}, throws here as a missing property.
		return OfferSubscribedResponse(
				subscribed = subscribed
				?: throw Util.missingProperty("subscribed", "subscribed", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value_: OfferSubscribedResponse?) {
		if (value_ == null) {
			// A null root value is rejected. Callers that need to write null must wrap this
			// adapter with nullSafe().
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("subscribed")
		booleanAdapter.toJson(writer, value_.subscribed)
		writer.endObject()
	}

	/**
	 * The capacity 45 is the exact length of the result: 21 characters of prefix, 23 of the name
	 * and 1 for the closing parenthesis.
	 */
	override fun toString(): String = buildString(45) {
		append("GeneratedJsonAdapter(").append("OfferSubscribedResponse").append(')')
	}
}
