/*
 * Turns a channel from two sources, a parsed API response or a stored database row, into one
 * Channel model that can be passed between Android components as a Parcelable. Both factory
 * methods build a ChannelStyle from logo and colour fields and keep only one audio URL and one
 * optional video URL. Parcel writing and reading must follow the same field order, with the
 * style's own fields nested between the name and the audio URL. The mutable track is never
 * parcelled or compared, so it resets to the empty track after a parcel round trip.
 */
package nl.teltetro.data.channel

import android.os.Parcel
import android.os.Parcelable
import nl.teltetro.data.channel.dao.ChannelStorageModel
import nl.teltetro.data.track.PlayerTrack

class Channel(
    val id: String,
    val channelName: String,
    val style: ChannelStyle,
    val audioUrl: String,
    val videoUrl: String?
) : Parcelable {

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<Channel> = ChannelCreator()

    /**
     * The audio URL is the high-quality android stream and falls back to an empty string when that
     * chain yields null, so audioUrl is never null.
     */
    fun fromResponse(response: ChannelResponse): Channel {
      val titleColor = response.color.foreground
      // The response's extra colour becomes extraColor, and its foreground colour becomes
      // foregroundColor.
      val imageBackground = response.color.extra
      val backgroundColor = response.color.background
      val streams = response.data.streams
      val audioUrl = streams?.android?.high ?: ""
      // The first video stream, if any, is used as the video URL
      val videoUrl = response.data.streams?.video?.firstOrNull()?.source
      val style = ChannelStyle(
          headerLogo = response.data.logo.appPlayerHeader,
          backgroundImage = response.data.logo.appPlayerBgPhone,
          squareLogo = response.data.logo.appSquare,
          backgroundColor = backgroundColor,
          foregroundColor = titleColor,
          extraColor = imageBackground
      )
      return Channel(
          id = response.data.id,
          channelName = response.data.name,
          style = style,
          audioUrl = audioUrl,
          videoUrl = videoUrl
      )
    }

    fun fromEntity(db: ChannelStorageModel): Channel {
      // Stored titleColor maps to foregroundColor and subtitleColor to extraColor, the reverse of
      // the response field names.
      return Channel(
          id = db.id,
          channelName = db.channelName,
          style = ChannelStyle(
              headerLogo = db.headerLogo,
              backgroundImage = db.backgroundImage,
              squareLogo = db.squareLogo,
              backgroundColor = db.backgroundColor,
              foregroundColor = db.titleColor,
              extraColor = db.subtitleColor
          ),
          audioUrl = db.audioUrl,
          videoUrl = db.videoUrl
      )
    }
  }

  class ChannelCreator : Parcelable.Creator<Channel> {

    override fun createFromParcel(parcel: Parcel): Channel {
      // Reads must match writeToParcel's order exactly: id, name, nested style, audio URL, then
      // nullable video URL; a null in a required string throws.
      return Channel(
          id = parcel.readString()!!,
          channelName = parcel.readString()!!,
          style = ChannelStyle.CREATOR.createFromParcel(parcel),
          audioUrl = parcel.readString()!!,
          videoUrl = parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<Channel?> = arrayOfNulls(size)
  }

  /**
   * Computed once at construction, so a videoUrl of "" gives false just like null.
   */
  val hasVideo = (videoUrl != null && videoUrl.isNotEmpty())
  /**
   * Not parcelled and not part of equals, hashCode or toString, so it has to be set again after
   * recreation.
   */
  var track: PlayerTrack = PlayerTrack.getEmpty()

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(channelName)
    // The style writes its fields inline here, and ChannelStyle.CREATOR reads them back from the
    // same position.
    style.writeToParcel(parcel, 0)
    parcel.writeString(audioUrl)
    parcel.writeString(videoUrl)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Channel) return false

    if (id != other.id) return false
    if (channelName != other.channelName) return false
    if (style != other.style) return false
    if (audioUrl != other.audioUrl) return false
    if (videoUrl != other.videoUrl) return false

    return true
  }

  /**
   * Uses the same five fields as equals, with a null videoUrl contributing 0.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + channelName.hashCode()
    result = 31 * result + style.hashCode()
    result = 31 * result + audioUrl.hashCode()
    result = 31 * result + (videoUrl?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "Channel(id=$id, channelName=$channelName, style=$style, audioUrl=$audioUrl, videoUrl=$videoUrl)"
  }
}
