/*
 * Converts UnsubscribeAction to and from JSON objects that hold only action and ids. The id
 * property is never read or written, so an id key in the input is skipped like any unknown name.
 * fromJson notes in a bit mask whether action appeared. It then chooses between the plain
 * constructor and the reflective Kotlin defaults constructor, whose lookup is cached in
 * constructorRef.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UnsubscribeActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnsubscribeAction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("action", "ids")

    private val actionAdapter: JsonAdapter<WebSocketEventType> = moshi.adapter(WebSocketEventType::class.java,
        emptySet(), "action")

    private val idsAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(), "ids")

    @Volatile
    private var constructorRef: Constructor<UnsubscribeAction>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UnsubscribeAction)"

    override fun fromJson(reader: JsonReader): UnsubscribeAction {
        // Bit 1 matches action, the second constructor parameter after id, and clearing it marks
        // action as read.
        var mask0 = -1
        var action: WebSocketEventType? = null
        var ids: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = actionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("action", "action", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                // ids has no mask bit: a JSON null throws unexpectedNull here, and a missing ids
                // throws missingProperty on both paths.
                1 -> ids = idsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ids", "ids", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // True only when action was read; id is then left out of the call, so the constructor
        // gives it -1.
        return if (mask0 == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST")
            UnsubscribeAction(
                action = action as WebSocketEventType,
                ids = ids ?: throw Util.missingProperty("ids", "ids", reader)
            )
        } else {
            // Example: {"ids":[3,5]} leaves mask0 at -1, so the defaults constructor runs with
            // bits 0 and 1 set and yields id -1 and action LEAVE, ignoring the 0 and null passed.
            val localConstructor: Constructor<UnsubscribeAction> =
                this.constructorRef ?:
                UnsubscribeAction::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, WebSocketEventType::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                /* id = */ 0,
                action,
                /* ids = */ ids ?: throw Util.missingProperty("ids", "ids", reader),
                mask0,
                /* DefaultConstructorMarker = */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UnsubscribeAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.name("ids")
        idsAdapter.toJson(writer, value.ids)
        writer.endObject()
    }
}
