/*
 * Converts between JSON objects and GoogleImaAdsManager values, with three boolean fields and one
 * int field. fromJson reads the object in a single pass, matching each key by index against a
 * fixed name table and keeping each value in a local, then builds the instance only after the
 * object is closed. Every field is required and non-null, so a null value or an absent key throws.
 * toJson writes all four fields in a fixed order. The name table and the two delegate adapters are
 * built once per adapter and reused on every call.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GoogleImaAdsManagerJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleImaAdsManager>() {

    /**
     * The position of each name here is the case number used in fromJson, so reordering names
     * without renumbering the cases stores values in the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("showInAdControlBar",
            "showAdMarquee", "playWhenAdClick", "adRequestTimeout")

    /**
     * One adapter serves all three boolean fields; the field name passed here only labels its
     * error messages.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "showInAdControlBar")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "adRequestTimeout")

    override fun toString(): String {
        // 41 is the exact length: 21 characters for the prefix, 19 for the type name and 1 for the
        // closing parenthesis.
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("GoogleImaAdsManager").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): GoogleImaAdsManager {
        // A null local means the key has not been seen yet; if a key repeats, the later value
        // overwrites the earlier one.
        var showInAdControlBar: Boolean? = null
        var showAdMarquee: Boolean? = null
        var playWhenAdClick: Boolean? = null
        var adRequestTimeout: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // Unknown name: skip it together with its value.
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull here, which is a different error
                // from the missingProperty raised for an absent key.
                0 -> showInAdControlBar = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("showInAdControlBar", "showInAdControlBar",
                                reader)
                1 -> showAdMarquee = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("showAdMarquee", "showAdMarquee", reader)
                2 -> playWhenAdClick = this.booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("playWhenAdClick", "playWhenAdClick", reader)
                3 -> adRequestTimeout = this.intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("adRequestTimeout", "adRequestTimeout",
                                reader)
            }
        }
        reader.endObject()
        // Any local still null at this point means its key never appeared; the arguments are
        // checked left to right, so {"showInAdControlBar":true} fails on showAdMarquee first.
        return GoogleImaAdsManager(showInAdControlBar ?: throw Util.missingProperty("showInAdControlBar", "showInAdControlBar", reader),
                showAdMarquee ?: throw Util.missingProperty("showAdMarquee", "showAdMarquee", reader),
                playWhenAdClick ?: throw Util.missingProperty("playWhenAdClick", "playWhenAdClick", reader),
                adRequestTimeout ?: throw Util.missingProperty("adRequestTimeout", "adRequestTimeout", reader))
    }

    override fun toJson(writer: JsonWriter, value_: GoogleImaAdsManager?) {
        if (value_ == null) {
            // A null value is rejected rather than written, so callers that need JSON null must
            // wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("showInAdControlBar")
        this.booleanAdapter.toJson(writer, value_.showInAdControlBar)
        writer.name("showAdMarquee")
        this.booleanAdapter.toJson(writer, value_.showAdMarquee)
        writer.name("playWhenAdClick")
        this.booleanAdapter.toJson(writer, value_.playWhenAdClick)
        writer.name("adRequestTimeout")
        this.intAdapter.toJson(writer, value_.adRequestTimeout)
        writer.endObject()
    }
}
