/*
 * Provides one shared placeholder timeline item built with fixed constructor arguments. It
 * survives parceling because only a marker int is written, and reading the marker back returns
 * EMPTY rather than a new object.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * The private constructor means EMPTY, built in the companion, is the only instance this code
 * creates.
 */
class PlaceholderItem private constructor() : TimelineItem(
    -999,
    Date(0),
    null
) {
    override fun describeContents(): Int = 0

    // Only a marker is written; reading it back yields the shared instance.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class ItemCreator : Parcelable.Creator<PlaceholderItem> {
        override fun createFromParcel(source: Parcel): PlaceholderItem? {
            // Because writeToParcel writes 1, a round trip returns EMPTY, so identity checks
            // against EMPTY still hold. A 0 marker yields null.
            return if (source.readInt() != 0) EMPTY else null
        }

        override fun newArray(size: Int): Array<PlaceholderItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val EMPTY = PlaceholderItem()

        @JvmField
        val CREATOR: Parcelable.Creator<PlaceholderItem> = ItemCreator()
    }
}
