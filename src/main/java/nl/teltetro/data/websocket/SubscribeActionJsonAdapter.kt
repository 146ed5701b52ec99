/*
 * Converts SubscribeAction objects to and from JSON objects with the keys station, entity, action
 * and scope, each read or written by its own delegate adapter from the given Moshi instance.
 * fromJson reads the keys in any order and records in a bit mask which of station and scope
 * appeared. It then builds the object through the plain constructor, or through the Kotlin
 * defaults constructor when one of those two is absent; that constructor is found by reflection
 * and cached. toJson writes all four keys back in a fixed order.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubscribeActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubscribeAction>() {
    /**
     * The key order fixes the indexes that selectName returns: 0 station, 1 entity, 2 action, 3
     * scope; any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "station", "entity", "action", "scope"
    )

    private val stationAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "station")

    private val entityAdapter: JsonAdapter<ChannelType> = moshi.adapter(ChannelType::class.java,
        emptySet(), "entity")

    private val actionAdapter: JsonAdapter<WebSocketEventType> = moshi.adapter(WebSocketEventType::class.java,
        emptySet(), "action")

    private val scopeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "scope")

    /**
     * Set on the first pass through the reflective branch and reused afterwards; volatile so other
     * threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<SubscribeAction>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SubscribeAction)"

    override fun fromJson(reader: JsonReader): SubscribeAction {
        // All bits start set, and a cleared bit marks a constructor parameter whose value came
        // from JSON: bit 0 for station and bit 3 for scope, matching their positions in the
        // constructor.
        var mask0 = -1
        var station: String? = null
        var entity: ChannelType? = null
        var action: WebSocketEventType? = null
        var scope: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    station = stationAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("station", "station", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> entity = entityAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("entity", "entity", reader)

                2 -> action = actionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("action", "action", reader)

                3 -> {
                    // Unlike station, a JSON null is accepted here, so an explicit null scope
                    // still counts as present and is passed on as null.
                    scope = scopeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when bits 0 and 3 are both cleared, meaning both keys were seen; the cast of
        // station then cannot fail because its branch rejects null.
        return if (mask0 == 0xfffffff6.toInt()) {
            @Suppress("UNCHECKED_CAST")
            SubscribeAction(
                station = station as String,
                entity = entity
                    ?: throw Util.missingProperty("entity", "entity", reader),
                action = action
                    ?: throw Util.missingProperty("action", "action", reader),
                scope = scope
            )
        } else {
            // Example: {"entity":…,"action":…} leaves mask0 at -1, so this path runs, and the set
            // bits 0 and 3 make the constructor use the defaults for station and scope instead of
            // the nulls passed.
            val localConstructor: Constructor<SubscribeAction> =
                this.constructorRef ?:
                SubscribeAction::class.java.getDeclaredConstructor(String::class.java, ChannelType::class.java, WebSocketEventType::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Entity and action have no mask bit, so if either key never appeared, missingProperty
            // is thrown here just as in the direct branch.
            localConstructor.newInstance(
                station,
                entity ?: throw Util.missingProperty("entity", "entity", reader),
                action ?: throw Util.missingProperty("action", "action", reader),
                /* scope = */ scope,
                mask0,
                /* DefaultConstructorMarker = */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SubscribeAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written each time, with scope handed to its adapter even when null, so the
        // output always holds these four names in this order.
        writer.beginObject()
        writer.name("station")
        stationAdapter.toJson(writer, value.station)
        writer.name("entity")
        entityAdapter.toJson(writer, value.entity)
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.name("scope")
        scopeAdapter.toJson(writer, value.scope)
        writer.endObject()
    }
}
