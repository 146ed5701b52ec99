/*
 * Reads and writes JoinAction objects, each a join request with an id, a nested subscription, a
 * backlog count and an action string. Because action has a default, fromJson records in mask0
 * whether the key was seen. It then calls either the plain constructor or Kotlin's defaults
 * constructor, which it finds by reflection and caches in constructorRef after the first use.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class JoinActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<JoinAction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "sub", "backlog",
        "action")

    /**
     * One Int adapter serves both id and backlog.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val subscribeActionAdapter: JsonAdapter<SubscribeAction> =
        moshi.adapter(SubscribeAction::class.java, emptySet(), "sub")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "action")

    /**
     * Volatile, so a constructor found on one thread is visible to the others. Two threads racing
     * may both look it up, which only repeats the work.
     */
    @Volatile
    private var constructorRef: Constructor<JoinAction>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("JoinAction").append(')') }

    override fun fromJson(reader: JsonReader): JoinAction {
        var id: Int? = null
        var sub: SubscribeAction? = null
        var backlog: Int? = null
        var action: String? = null
        // Bit 3 stands for the fourth parameter, action, and a set bit tells the defaults
        // constructor to use the default value. Starting at -1 marks every parameter as defaulted
        // until it is seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                1 -> sub = subscribeActionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sub",
                    "sub", reader)
                2 -> backlog = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backlog",
                    "backlog", reader)
                3 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                        "action", reader)
                    // Clearing bit 3 turns -1 into 0xfffffff7, so the check after the loop can
                    // tell that action was given.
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
        // Example: with "action":"leave" present, the mask equals 0xfffffff7 and the plain
        // constructor runs, where the cast of action cannot fail. Without the key, the mask stays
        // -1 and the reflective path lets JoinAction fill in "join".
        if (mask0 == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return JoinAction(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sub = sub ?: throw Util.missingProperty("sub", "sub", reader),
                backlog = backlog ?: throw Util.missingProperty("backlog", "backlog", reader),
                action = action as String
            )
        }
        // Reflectively invoke the synthetic defaults constructor (lazily looked up)
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<JoinAction> = this.constructorRef ?:
        JoinAction::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            SubscribeAction::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker parameter. action may be null here, because the
        // constructor ignores it while bit 3 of the mask is set.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            sub ?: throw Util.missingProperty("sub", "sub", reader),
            backlog ?: throw Util.missingProperty("backlog", "backlog", reader),
            action,
            mask0,
            null
        )
    }

    /**
     * action is always written, so a defaulted "join" appears explicitly in the output.
     */
    override fun toJson(writer: JsonWriter, value_: JoinAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("sub")
        subscribeActionAdapter.toJson(writer, value_.sub)
        writer.name("backlog")
        intAdapter.toJson(writer, value_.backlog)
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.endObject()
    }
}
