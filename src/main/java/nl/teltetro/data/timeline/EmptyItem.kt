/*
 * Singleton timeline item with id -3 and a zero date; it parcels as a single int 1, and
 * unparcelling returns the same object, or null if that int reads 0.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

object EmptyItem : TimelineItem(-3, Date(0L), null) {
  class EmptyItemCreator : Parcelable.Creator<EmptyItem> {
    override fun createFromParcel(parcel: Parcel): EmptyItem? =
        if (parcel.readInt() != 0) { EmptyItem } else { null }

    override fun newArray(size: Int): Array<EmptyItem?> = arrayOfNulls(size)
  }

  @JvmField val CREATOR: Parcelable.Creator<EmptyItem> = EmptyItemCreator()

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(1)
  }
}
