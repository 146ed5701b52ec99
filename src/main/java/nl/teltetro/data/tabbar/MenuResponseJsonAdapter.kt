/*
 * Reads and writes MenuResponse JSON, handing the "menu" array to a Moshi list adapter built from
 * the List<TabBarItemResponse> parameterized type. Each item, with its nested icon, is parsed by
 * the adapter Moshi looks up for TabBarItemResponse.
 */
package nl.teltetro.data.tabbar

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MenuResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MenuResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("menu")

    /**
     * The parameterized type keeps the element type, so Moshi can find the item adapter; an empty
     * array yields an empty list.
     */
    private val listAdapter: JsonAdapter<List<TabBarItemResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TabBarItemResponse::class.java), emptySet(), "menu")

    override fun toString(): String = "GeneratedJsonAdapter(MenuResponse)"

    override fun fromJson(reader: JsonReader): MenuResponse {
        reader.beginObject()
        var menu: List<TabBarItemResponse>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for menu throws here rather than yielding an empty list.
                0 -> menu =
                        listAdapter.fromJson(reader) ?: throw Util.unexpectedNull("menu", "menu", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object lacking menu entirely, such as {}, fails with a missing-property error.
        return MenuResponse(
                menu = menu ?: throw Util.missingProperty("menu", "menu", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MenuResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("menu")
        listAdapter.toJson(writer, value_.menu)
        writer.endObject()
    }
}
