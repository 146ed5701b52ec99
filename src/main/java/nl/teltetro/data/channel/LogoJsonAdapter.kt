/*
 * Converts between JSON objects and Logo values, covering thirteen string fields. fromJson reads
 * the object in a single pass, looks up each key by its index in a fixed name table, and stores
 * the value in the matching local. No field is required: an absent key leaves its local null, and
 * the Logo is built from whatever was found. toJson writes all thirteen keys in the same order as
 * the table. One shared string adapter handles every field.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LogoJsonAdapter(moshi: Moshi) : JsonAdapter<Logo>() {

    /**
     * The position of each name here is the case number used in fromJson, so inserting or
     * reordering names requires renumbering those cases to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("active_android_url",
            "active_iphone_url", "inactive_android_url", "inactive_iphone_url",
            "app_card", "app_player_bg_phone", "app_player_bg_tablet",
            "app_player_icon", "app_player_thumbnail", "app_player_small",
            "app_player_header", "app_square", "appletv_background")

    /**
     * A single string adapter serves all thirteen fields; the field name passed here only labels
     * its error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "activeAndroidUrl")

    override fun toString(): String {
        // 26 is the exact length: 21 characters for the prefix, 4 for the type name and 1 for the
        // closing parenthesis.
        return buildString(26) {
            append("GeneratedJsonAdapter(").append("Logo").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Logo {
        // Each local starts as null and stays null unless its key appears; if a key repeats, the
        // later value wins.
        var activeAndroidUrl: String? = null
        var activeIphoneUrl: String? = null
        var inactiveAndroidUrl: String? = null
        var inactiveIphoneUrl: String? = null
        var appCard: String? = null
        var appPlayerBgPhone: String? = null
        var appPlayerBgTablet: String? = null
        var appPlayerIcon: String? = null
        var appPlayerThumbnail: String? = null
        var appPlayerSmall: String? = null
        var appPlayerHeader: String? = null
        var appSquare: String? = null
        var appletvBackground: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys are matched by position in options, for example "app_card" gives 4 and sets
            // appCard.
            when (reader.selectName(this.options)) {
                // Unknown name: skip it together with its value.
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // There is no null check here, unlike the required fields in
                // GoogleImaAdsManagerJsonAdapter, so whatever the string adapter returns is stored
                // as is.
                0 -> activeAndroidUrl = this.stringAdapter.fromJson(reader)
                1 -> activeIphoneUrl = this.stringAdapter.fromJson(reader)
                2 -> inactiveAndroidUrl = this.stringAdapter.fromJson(reader)
                3 -> inactiveIphoneUrl = this.stringAdapter.fromJson(reader)
                4 -> appCard = this.stringAdapter.fromJson(reader)
                5 -> appPlayerBgPhone = this.stringAdapter.fromJson(reader)
                6 -> appPlayerBgTablet = this.stringAdapter.fromJson(reader)
                7 -> appPlayerIcon = this.stringAdapter.fromJson(reader)
                8 -> appPlayerThumbnail = this.stringAdapter.fromJson(reader)
                9 -> appPlayerSmall = this.stringAdapter.fromJson(reader)
                10 -> appPlayerHeader = this.stringAdapter.fromJson(reader)
                11 -> appSquare = this.stringAdapter.fromJson(reader)
                12 -> appletvBackground = this.stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // The arguments follow the constructor order of Logo, so a new property must be added in
        // the same position here.
        return Logo(activeAndroidUrl, activeIphoneUrl, inactiveAndroidUrl,
                inactiveIphoneUrl, appCard, appPlayerBgPhone, appPlayerBgTablet,
                appPlayerIcon, appPlayerThumbnail, appPlayerSmall,
                appPlayerHeader, appSquare, appletvBackground)
    }

    override fun toJson(writer: JsonWriter, value_: Logo?) {
        // A null Logo is rejected rather than written, so callers that need JSON null must wrap
        // the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null, in the same order as the options
        // table.
        writer.beginObject()
        writer.name("active_android_url")
        this.stringAdapter.toJson(writer, value_.activeAndroidUrl)
        writer.name("active_iphone_url")
        this.stringAdapter.toJson(writer, value_.activeIphoneUrl)
        writer.name("inactive_android_url")
        this.stringAdapter.toJson(writer, value_.inactiveAndroidUrl)
        writer.name("inactive_iphone_url")
        this.stringAdapter.toJson(writer, value_.inactiveIphoneUrl)
        writer.name("app_card")
        this.stringAdapter.toJson(writer, value_.appCard)
        writer.name("app_player_bg_phone")
        this.stringAdapter.toJson(writer, value_.appPlayerBgPhone)
        writer.name("app_player_bg_tablet")
        this.stringAdapter.toJson(writer, value_.appPlayerBgTablet)
        writer.name("app_player_icon")
        this.stringAdapter.toJson(writer, value_.appPlayerIcon)
        writer.name("app_player_thumbnail")
        this.stringAdapter.toJson(writer, value_.appPlayerThumbnail)
        writer.name("app_player_small")
        this.stringAdapter.toJson(writer, value_.appPlayerSmall)
        writer.name("app_player_header")
        this.stringAdapter.toJson(writer, value_.appPlayerHeader)
        writer.name("app_square")
        this.stringAdapter.toJson(writer, value_.appSquare)
        writer.name("appletv_background")
        this.stringAdapter.toJson(writer, value_.appletvBackground)
        writer.endObject()
    }
}
