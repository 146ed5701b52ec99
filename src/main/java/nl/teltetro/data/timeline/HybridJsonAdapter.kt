/*
 * Converts Hybrid objects to and from JSON objects with the keys src, startHeight and
 * passAuthentication, using one Moshi sub-adapter per field. fromJson gathers the fields into
 * locals, skips unknown keys, and uses a bit mask to record whether passAuthentication was
 * present. When it was, Hybrid's primary constructor is called; otherwise a constructor found by
 * reflection takes the mask, so Hybrid's own default for passAuthentication applies. toJson writes
 * all three keys in a fixed order.
 */
package nl.teltetro.data.timeline

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class HybridJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Hybrid>() {
  /**
   * selectName returns 0, 1 or 2 for these names in this order, matching the when branches in
   * fromJson, and returns -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("src", "startHeight",
      "passAuthentication")

  private val srcAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "src")

  private val startHeightAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "startHeight")

  private val passAuthenticationAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "passAuthentication")

  @Volatile
  private var constructorRef: Constructor<Hybrid>? = null

  override fun fromJson(reader: JsonReader): Hybrid {
    var src: String? = null
    var startHeight: Int? = null
    var passAuthentication: Boolean = false
    // All bits start set, which means "use the default"; only passAuthentication's bit is ever
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          src = srcAdapter.fromJson(reader) ?: throw Util.unexpectedNull("src", "src", reader)
        }
        1 -> {
          startHeight = startHeightAdapter.fromJson(reader)
          // This properties declared nullable, so there's nothing to do with the value.
        }
        2 -> {
          passAuthentication = passAuthenticationAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("passAuthentication", "passAuthentication", reader)
          // 0xfffffffb is -1 with bit 2 (value 4) cleared, so the third constructor parameter is
          // marked as supplied: -1 and -5 gives -5.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this value only when passAuthentication was read, so no default is needed
    // and the plain constructor is enough.
    if (mask0 == 0xfffffffb.toInt()) {
      return Hybrid(
          src = src ?: throw Util.missingProperty("src", "src", reader),
          startHeight = startHeight,
          passAuthentication = passAuthentication
      )
    }

    val localConstructor: Constructor<Hybrid> = this.constructorRef ?:
        Hybrid::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing mask and null marker match Kotlin's synthetic defaults constructor, which uses
    // passAuthentication's default while bit 2 is still set.
    return localConstructor.newInstance(
        src ?: throw Util.missingProperty("src", "src", reader),
        startHeight,
        passAuthentication,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Hybrid?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("src")
    srcAdapter.toJson(writer, value_.src)
    writer.name("startHeight")
    startHeightAdapter.toJson(writer, value_.startHeight)
    writer.name("passAuthentication")
    passAuthenticationAdapter.toJson(writer, value_.passAuthentication)
    writer.endObject()
  }

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Hybrid").append(')')
  }
}
