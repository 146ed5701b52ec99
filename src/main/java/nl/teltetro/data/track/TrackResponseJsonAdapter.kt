/*
 * Reads and writes TrackResponse as a JSON object with fifteen snake_case keys. The constructor
 * asks the supplied Moshi once for a delegate adapter per property type, including TrackResponse
 * itself for the nested next value. fromJson stores each recognised key in a local variable and
 * skips unknown ones. Only after the closing brace does it check the four required properties and
 * build the object. toJson mirrors this and writes every key in the same order as the options
 * list.
 */
package nl.teltetro.data.track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.util.Date

public class TrackResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TrackResponse>() {
  /**
   * Indices 0 to 14 follow this order exactly, so reordering these names without reordering the
   * when branches in fromJson would store values in the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("played_at", "slug",
      "title", "selector_code", "release_year", "videoclip", "thumbnail",
      "spotify_url", "youtube_ids", "hooks", "artist", "sub_artists",
      "current_editions", "active_editions", "next")

  /**
   * Looked up once here, so the Moshi instance must be able to supply an adapter for Date. It is
   * typed nullable because played_at may be null or absent.
   */
  private val dateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "playedAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * This looks up the same String type as stringAdapter. The difference lies in fromJson: title
   * and selector_code throw on null, while slug, release_year, videoclip, thumbnail and
   * spotify_url accept it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "slug")

  private val youtubeIdsAdapter: JsonAdapter<YoutubeIds?> =
      moshi.adapter(YoutubeIds::class.java, emptySet(), "youtubeIds")

  private val hooksAdapter: JsonAdapter<Hooks?> = moshi.adapter(Hooks::class.java,
      emptySet(), "hooks")

  private val artistAdapter: JsonAdapter<Artist> = moshi.adapter(Artist::class.java,
      emptySet(), "artist")

  private val listOfSubArtistAdapter: JsonAdapter<List<SubArtist>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubArtist::class.java), emptySet(),
      "subArtists")

  /**
   * One adapter instance serves both current_editions and active_editions, since both are nullable
   * lists of TrackEdition.
   */
  private val nullableListOfTrackEditionAdapter: JsonAdapter<List<TrackEdition>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TrackEdition::class.java), emptySet(),
      "currentEditions")

  /**
   * The adapter asks for its own type, so each nested next object is read and written through a
   * TrackResponse adapter, recursing once per level of nesting.
   */
  private val nullableTrackResponseAdapter: JsonAdapter<TrackResponse?> =
      moshi.adapter(TrackResponse::class.java, emptySet(), "next")

  /**
   * For optional keys, an absent key and an explicit null both leave the local at null, so the two
   * cases cannot be told apart afterwards. If a key is repeated, the later value overwrites the
   * earlier one.
   */
  override fun fromJson(reader: JsonReader): TrackResponse {
    reader.beginObject()
    var playedAt: Date? = null
    var slug: String? = null
    var title: String? = null
    var selectorCode: String? = null
    var releaseYear: String? = null
    var videoclip: String? = null
    var thumbnail: String? = null
    var spotifyUrl: String? = null
    var youtubeIds: YoutubeIds? = null
    var hooks: Hooks? = null
    var artist: Artist? = null
    var subArtists: List<SubArtist>? = null
    var currentEditions: List<TrackEdition>? = null
    var activeEditions: List<TrackEdition>? = null
    var next: TrackResponse? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          playedAt = dateAdapter.fromJson(reader)
        }
        1 -> {
          slug = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        }
        3 -> {
          // The error names both the Kotlin property selectorCode and the JSON key selector_code,
          // because the two differ.
          selectorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selectorCode", "selector_code",
              reader)
        }
        4 -> {
          releaseYear = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          videoclip = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          thumbnail = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          spotifyUrl = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          youtubeIds = youtubeIdsAdapter.fromJson(reader)
        }
        9 -> {
          hooks = hooksAdapter.fromJson(reader)
        }
        10 -> {
          artist = artistAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artist", "artist", reader)
        }
        11 -> {
          subArtists = listOfSubArtistAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subArtists", "sub_artists",
              reader)
        }
        12 -> {
          currentEditions = nullableListOfTrackEditionAdapter.fromJson(reader)
        }
        13 -> {
          activeEditions = nullableListOfTrackEditionAdapter.fromJson(reader)
        }
        14 -> {
          next = nullableTrackResponseAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // For {"title": "A", "selector_code": "B", "artist": {…}, "sub_artists": []}, the result has
    // an empty subArtists list and all eleven optional properties set to null. Dropping "artist"
    // makes missingProperty throw here instead.
    return TrackResponse(
        playedAt = playedAt,
        slug = slug,
        title = title ?: throw Util.missingProperty("title", "title", reader),
        selectorCode = selectorCode ?: throw Util.missingProperty("selectorCode", "selector_code", reader),
        releaseYear = releaseYear,
        videoclip = videoclip,
        thumbnail = thumbnail,
        spotifyUrl = spotifyUrl,
        youtubeIds = youtubeIds,
        hooks = hooks,
        artist = artist ?: throw Util.missingProperty("artist", "artist", reader),
        subArtists = subArtists ?: throw Util.missingProperty("subArtists", "sub_artists", reader),
        currentEditions = currentEditions,
        activeEditions = activeEditions,
        next = next
    )
  }

  /**
   * A null value throws, so callers that need nulls must use nullSafe(). Every key is written,
   * even when its value is null. A name followed by a null value is kept or dropped according to
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: TrackResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("played_at")
    dateAdapter.toJson(writer, value_.playedAt)
    writer.name("slug")
    nullableStringAdapter.toJson(writer, value_.slug)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("selector_code")
    stringAdapter.toJson(writer, value_.selectorCode)
    writer.name("release_year")
    nullableStringAdapter.toJson(writer, value_.releaseYear)
    writer.name("videoclip")
    nullableStringAdapter.toJson(writer, value_.videoclip)
    writer.name("thumbnail")
    nullableStringAdapter.toJson(writer, value_.thumbnail)
    writer.name("spotify_url")
    nullableStringAdapter.toJson(writer, value_.spotifyUrl)
    writer.name("youtube_ids")
    youtubeIdsAdapter.toJson(writer, value_.youtubeIds)
    writer.name("hooks")
    hooksAdapter.toJson(writer, value_.hooks)
    writer.name("artist")
    artistAdapter.toJson(writer, value_.artist)
    writer.name("sub_artists")
    listOfSubArtistAdapter.toJson(writer, value_.subArtists)
    writer.name("current_editions")
    nullableListOfTrackEditionAdapter.toJson(writer, value_.currentEditions)
    writer.name("active_editions")
    nullableListOfTrackEditionAdapter.toJson(writer, value_.activeEditions)
    writer.name("next")
    nullableTrackResponseAdapter.toJson(writer, value_.next)
    writer.endObject()
  }

  public override fun toString(): String {
    // The capacity 35 matches "GeneratedJsonAdapter(TrackResponse)": 21 + 13 + 1 characters.
    val builder = StringBuilder(35)
    builder.append("GeneratedJsonAdapter(").append("TrackResponse")
    builder.append(')')
    return builder.toString()
  }
}
