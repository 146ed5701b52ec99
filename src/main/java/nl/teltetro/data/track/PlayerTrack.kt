/*
 * Holds one playable track with its title, artist, image URLs and optional channel and edition
 * data, and passes it between components as a Parcelable. Three companion factories build it from
 * media-session metadata, from a track response plus a channel id, or from a websocket frame that
 * wraps both. Four more properties are derived from sourceUrl through ImageUrls; three are fixed
 * at construction and sourceId is recomputed on each read. writeToParcel and PlayerTrackCreator
 * must keep the same field order and presence flags, and equals and hashCode cover the same nine
 * constructor fields.
 */
package nl.teltetro.data.track

import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaMetadataCompat
import app.di.ImageUrls
import nl.teltetro.data.websocket.TrackResponseFrame

/**
 * Only selectorCode, songTitle and artistName are required; every other field is null when
 * omitted.
 */
class PlayerTrack(
    val selectorCode: String,
    val songTitle: String,
    val position: Int? = null,
    val artistName: String,
    private val sourceUrl: String? = null,
    val coverUrl: String? = null,
    val thumbnailUrl: String? = null,
    val channel: TrackHistoryInfo? = null,
    val edition: TrackHistoryEdition? = null
) : Parcelable {
    /**
     * These three are evaluated once at construction. They stay out of equals, hashCode and the
     * parcel because they can be rebuilt from sourceUrl.
     */
    val sourceHost: String? = ImageUrls.imageUrl800(sourceUrl)
    val sourceName: String? = ImageUrls.imageUrl1200(sourceUrl)
    private val sourceType: String? = ImageUrls.imageUrl2400(sourceUrl)

    // Computed on every access rather than stored
    val sourceId: String?
        get() = ImageUrls.imageUrl480(sourceUrl)

    override fun describeContents() = 0
    /**
     * Two tracks are equal only when all nine constructor fields match, nullable ones included, so
     * a track with position null differs from one with position 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is PlayerTrack &&
            selectorCode == other.selectorCode &&
            songTitle == other.songTitle &&
            position == other.position &&
            artistName == other.artistName &&
            sourceUrl == other.sourceUrl &&
            coverUrl == other.coverUrl &&
            thumbnailUrl == other.thumbnailUrl &&
            channel == other.channel &&
            edition == other.edition
        ) return true
        return false
    }

    /**
     * Folds the same nine fields as equals with a multiplier of 31, counting null as 0, so tracks
     * that are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = selectorCode.hashCode()
        result = result * 31 + songTitle.hashCode()
        result = result * 31 + (position?.hashCode() ?: 0)
        result = result * 31 + artistName.hashCode()
        result = result * 31 + (sourceUrl?.hashCode() ?: 0)
        result = result * 31 + (coverUrl?.hashCode() ?: 0)
        result = result * 31 + (thumbnailUrl?.hashCode() ?: 0)
        result = result * 31 + (channel?.hashCode() ?: 0)
        result = result * 31 + (edition?.hashCode() ?: 0)
        return result
    }

    /**
     * Shows only title and artist, e.g. "Song - Artist".
     */
    override fun toString(): String = "$songTitle - $artistName"

    /**
     * Strings go straight through writeString, nullable ones included. Position, channel and
     * edition each get a 1 or 0 flag first so the reader knows whether a value follows. Any change
     * to this order must be mirrored in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(selectorCode)
            writeString(songTitle)
            if (position != null) {
                writeInt(1)
                writeInt(position)
            } else {
                writeInt(0)
            }
            writeString(artistName)
            writeString(sourceUrl)
            writeString(coverUrl)
            writeString(thumbnailUrl)
            if (channel != null) {
                writeInt(1)
                writeParcelable(channel, 0)
            } else {
                writeInt(0)
            }
            if (edition != null) {
                writeInt(1)
                writeParcelable(edition, 0)
            } else {
                writeInt(0)
            }
        }
    }

    class PlayerTrackCreator : Parcelable.Creator<PlayerTrack> {
        /**
         * Kotlin evaluates arguments left to right, so each flag readInt runs just before the
         * value it guards, matching the write order. The three !! reads throw if a required string
         * comes back null.
         */
        override fun createFromParcel(parcel: Parcel) = PlayerTrack(
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readParcelable(TrackHistoryInfo::class.java.classLoader) else null,
            if (parcel.readInt() != 0) parcel.readParcelable(TrackHistoryEdition::class.java.classLoader) else null,
        )

        override fun newArray(size: Int) = arrayOfNulls<PlayerTrack?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerTrack> = PlayerTrackCreator()

        /**
         * One shared instance with position -1, which getEmpty returns on every call instead of
         * building a new object.
         */
        private val EMPTY = PlayerTrack("", "", -1, "")

        fun getEmpty() = EMPTY

        /**
         * Reads custom keys for the selector code and edition. An edition is built only when the
         * position key is present, and its Long position is narrowed with toInt. Position,
         * thumbnailUrl and channel stay null because this path sets none of them.
         */
        fun fromMediaMetadata(metaData: MediaMetadataCompat): PlayerTrack {
            val selectorCode = metaData.getString("nl.teltetro.app.SELECTOR_CODE") ?: ""
            val description = metaData.description
            var edition: TrackHistoryEdition? = null
            if (metaData.containsKey("nl.teltetro.app.EDITION_POSITION")) {
                val editionPosition =
                    metaData.getLong("nl.teltetro.app.EDITION_POSITION").toInt()
                val editionId = metaData.getLong("nl.teltetro.app.EDITION_ID")
                val editionDisplayName =
                    metaData.getString("nl.teltetro.app.EDITION_DISPLAY_NAME")
                edition = TrackHistoryEdition(editionPosition, editionId, editionDisplayName)
            }
            // A missing title or subtitle becomes "", and a missing URI stays null.
            return PlayerTrack(
                selectorCode,
                description.title?.toString() ?: "",
                null,
                description.subtitle?.toString() ?: "",
                description.mediaUri?.toString(),
                description.iconUri?.toString(),
                null,
                null,
                edition
            )
        }

        /**
         * Only the first active edition is used, and its list and edition names are joined with "
         * - ", so "A" and "B" give "A - B". The thumbnail fills both sourceUrl and thumbnailUrl,
         * and the artist photo becomes coverUrl. Position copies the edition position, or null
         * when there is no edition.
         */
        fun fromTrackResponse(track: TrackResponse, channelId: String): PlayerTrack {
            val channel = TrackHistoryInfo(track.playedAt, channelId)
            val activeEdition = track.activeEditions?.firstOrNull()
            val edition = if (activeEdition != null) {
                val displayName =
                    listOf(activeEdition.list.name, activeEdition.edition.name).joinToString(" - ")
                TrackHistoryEdition(activeEdition.position, activeEdition.edition.id, displayName)
            } else null
            return PlayerTrack(
                track.selectorCode,
                track.title,
                activeEdition?.position,
                track.artist.name,
                track.thumbnail,
                track.artist.photo,
                track.thumbnail,
                channel,
                edition
            )
        }

        /**
         * The frame's station string serves as the channel id.
         */
        fun fromTrackResponseFrame(trackFrame: TrackResponseFrame) =
            fromTrackResponse(trackFrame.track, trackFrame.station)
    }
}
