/*
 * Carries a channel's optional image URLs and three colour ints, and lets Android pass it between
 * components as a Parcel.
 */
package nl.teltetro.data.channel

import android.os.Parcel
import android.os.Parcelable

data class ChannelStyle(
        val headerLogo: String?,
        val backgroundImage: String?,
        val squareLogo: String?,
        val backgroundColor: Int,
        val foregroundColor: Int,
        val extraColor: Int): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(headerLogo)
        dest.writeString(backgroundImage)
        dest.writeString(squareLogo)
        dest.writeInt(backgroundColor)
        dest.writeInt(foregroundColor)
        dest.writeInt(extraColor)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ChannelStyle> {
            override fun createFromParcel(source: Parcel): ChannelStyle {
                // Reads must follow writeToParcel's order exactly: three nullable strings, then
                // three ints. Reordering either side would silently swap fields.
                return ChannelStyle(source.readString(), source.readString(),
                        source.readString(), source.readInt(),
                        source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<ChannelStyle?> {
                // Slots start as null for the framework to fill.
                return arrayOfNulls(size)
            }
        }
    }
}
