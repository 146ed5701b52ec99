/*
 * Reads and writes the Streams JSON object by hand with Moshi. It matches each key through a fixed
 * options table, and each index in that table maps to one branch of fromJson. One list adapter
 * covers all four audio formats and one Source adapter covers all three platforms. The list fields
 * stay null when they are missing or null in the input. The three Source fields fail fast in
 * either case.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StreamsJsonAdapter(moshi: Moshi) : JsonAdapter<Streams>() {

  /**
   * The position of each name here is the index that selectName returns, so reordering this list
   * requires renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("video", "aac", "mp3", "vorbis", "flash",
      "mobile", "android", "iphone")

  private val videoAdapter: JsonAdapter<List<Video>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Video::class.java), emptySet(), "video")

  private val audioAdapter: JsonAdapter<List<AudioStream>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      AudioStream::class.java), emptySet(), "aac")

  private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java, emptySet(), "mobile")

  override fun toString(): String = "GeneratedJsonAdapter(Streams)"

  override fun fromJson(reader: JsonReader): Streams {
    reader.beginObject()
    var video: List<Video>? = null
    var aac: List<AudioStream>? = null
    var mp3: List<AudioStream>? = null
    var vorbis: List<AudioStream>? = null
    var flash: List<AudioStream>? = null
    var mobile: Source? = null
    var android: Source? = null
    var iphone: Source? = null
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> video = videoAdapter.fromJson(reader)
        1 -> aac = audioAdapter.fromJson(reader)
        2 -> mp3 = audioAdapter.fromJson(reader)
        3 -> vorbis = audioAdapter.fromJson(reader)
        4 -> flash = audioAdapter.fromJson(reader)
        // An explicit JSON null for a required source throws at once; an absent key is caught only
        // after the object ends.
        5 -> mobile = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mobile", "mobile", reader)
        6 -> android = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("android", "android", reader)
        7 -> iphone = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iphone", "iphone", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required sources still null here were never present in the object, so missingProperty is
    // thrown.
    return Streams(
        video = video,
        aac = aac,
        mp3 = mp3,
        vorbis = vorbis,
        flash = flash,
        mobile = mobile ?: throw Util.missingProperty("mobile", "mobile", reader),
        android = android ?: throw Util.missingProperty("android", "android", reader),
        iphone = iphone ?: throw Util.missingProperty("iphone", "iphone", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Streams?) {
    if (value == null) {
      // A null Streams cannot be written directly; callers must wrap the adapter with nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("video")
    videoAdapter.toJson(writer, value.video)
    writer.name("aac")
    audioAdapter.toJson(writer, value.aac)
    writer.name("mp3")
    audioAdapter.toJson(writer, value.mp3)
    writer.name("vorbis")
    audioAdapter.toJson(writer, value.vorbis)
    writer.name("flash")
    audioAdapter.toJson(writer, value.flash)
    writer.name("mobile")
    sourceAdapter.toJson(writer, value.mobile)
    writer.name("android")
    sourceAdapter.toJson(writer, value.android)
    writer.name("iphone")
    sourceAdapter.toJson(writer, value.iphone)
    writer.endObject()
  }
}
