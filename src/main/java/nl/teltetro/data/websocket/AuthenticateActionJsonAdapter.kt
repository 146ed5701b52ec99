/*
 * Converts AuthenticateAction to and from JSON objects with the keys id, action, station, method
 * and token. toJson writes all five keys in that order, defaults included, and rejects a null
 * value. fromJson reads keys in any order, skips unknown ones, and records in a bit mask which
 * defaulted fields it saw. If all three defaulted fields were present it calls the plain
 * constructor; otherwise it calls a mask-taking constructor found by reflection and cached in
 * constructorRef. A null for any known key, or a missing id or token, ends in an exception from
 * Moshi's Util helpers.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AuthenticateActionJsonAdapter(moshi: Moshi) : JsonAdapter<AuthenticateAction>() {
    /**
     * The index of each name here is the number selectName returns, so the branches in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "action", "station",
            "method", "token")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * One string adapter serves all four string properties; the property name given is only used
     * in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "action")

    @Volatile
    private var constructorRef: Constructor<AuthenticateAction>? = null

    override fun toJson(writer: JsonWriter, value_: AuthenticateAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.intAdapter.toJson(writer, Integer.valueOf(value_.id))
        writer.name("action")
        this.stringAdapter.toJson(writer, value_.action)
        writer.name("station")
        this.stringAdapter.toJson(writer, value_.station)
        writer.name("method")
        this.stringAdapter.toJson(writer, value_.method)
        writer.name("token")
        this.stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): AuthenticateAction {
        var id: Int? = null
        var action: String? = null
        var station: String? = null
        var method: String? = null
        var token: String? = null
        // All bits start set, and bits 1, 2 and 3 are cleared when action, station and method are
        // read. id and token have no defaults, so bits 0 and 4 stay set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unknown key is dropped together with its value, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val _v = this.intAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    } else {
                        id = _v
                    }
                }
                1 -> {
                    // A repeated key overwrites the earlier value, and clearing the same bit again
                    // changes nothing.
                    action = this.stringAdapter.fromJson(reader)
                    if (action == null) {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                    // Clears bit 1 (value 2), because -1 and 0xfffffffd keeps every bit except bit
                    // 1.
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    station = this.stringAdapter.fromJson(reader)
                    if (station == null) {
                        throw Util.unexpectedNull("station", "station", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    method = this.stringAdapter.fromJson(reader)
                    if (method == null) {
                        throw Util.unexpectedNull("method", "method", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    token = this.stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
            }
        }
        reader.endObject()
        // 0xfffffff1 is -1 with bits 1, 2 and 3 cleared, so all three defaulted fields were read
        // and the casts below cannot fail.
        if (mask == 0xfffffff1.toInt()) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            } else {
                return AuthenticateAction(id, action as String, station as String, method as String,
                        token ?: throw Util.missingProperty("token", "token", reader))
            }
        } else {
            // Otherwise the constructor taking the mask applies defaults for the bits still set.
            // Example: with only action given, mask is 0xfffffffd, so station becomes "teltetro_nl"
            // and method becomes "gigya".
            val localConstructor: Constructor<AuthenticateAction>? = this.constructorRef
                    ?: AuthenticateAction::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                        // Stores the constructor so that later calls skip the lookup; two threads
                        // may both look it up, and either result is kept.
                        this.constructorRef = it
                    }
            val result: AuthenticateAction
            val idValue = id
            // The trailing null fills the constructor's marker parameter, and id and token are
            // still checked before the call.
            @Suppress("NULL_FOR_NONNULL_TYPE")
            result = localConstructor!!.newInstance(
                    idValue ?: throw Util.missingProperty("id", "id", reader),
                    action, station, method,
                    token ?: throw Util.missingProperty("token", "token", reader),
                    mask,

                    null
            )
            return result
        }
    }

    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(")
            append("AuthenticateAction")
            append(')')
        }
    }
}
