/*
 * Singleton timeline item with id -2 and a zero date, parcelled as one int 1; the creator hands
 * back this same instance, or null if it reads 0 instead.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

object LoadingItem : TimelineItem(-2, Date(0L), null) {
  class LoadingItemCreator : Parcelable.Creator<LoadingItem> {
    override fun createFromParcel(parcel: Parcel): LoadingItem? =
        if (parcel.readInt() != 0) { LoadingItem } else { null }

    override fun newArray(size: Int): Array<LoadingItem?> = arrayOfNulls(size)
  }

  @JvmField val CREATOR: Parcelable.Creator<LoadingItem> = LoadingItemCreator()

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(1)
  }
}
