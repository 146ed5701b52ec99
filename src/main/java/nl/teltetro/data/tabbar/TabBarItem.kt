/*
 * Models the tab bar entries as a Parcelable sealed hierarchy: four fixed singleton tabs that
 * carry drawable and string resource ids, and a dynamic tab whose icon URL, title and redirect URL
 * are nullable strings with no resource ids. The dynamic tab writes its three strings to a Parcel
 * and reads them back in the same order. Each singleton writes only the marker int 1. Its creator
 * returns the same object for any nonzero marker and null for 0, so unparcelling never makes a
 * second instance. The companion holds a shared empty dynamic item with all fields null.
 */
package nl.teltetro.data.tabbar

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import nl.teltetro.app.R

/**
 * Both resource ids default to null, and TabBarItemDynamic keeps them null because it calls the
 * no-argument constructor.
 */
sealed class TabBarItem(@DrawableRes val iconResId: Int? = null, @StringRes val titleResId: Int? = null) : Parcelable {

  data class TabBarItemDynamic(val iconUrl: String? = null, val title: String? = null, val
  redirectUrl: String? =
      null) : TabBarItem() {
    /**
     * Named CREATOR so that Parcelable lookup finds it as a static field. Reads must follow the
     * order used in writeToParcel: icon URL, then title, then redirect URL.
     */
    companion object CREATOR : Parcelable.Creator<TabBarItemDynamic> {
      override fun createFromParcel(parcel: Parcel): TabBarItemDynamic {
        return TabBarItemDynamic(parcel.readString(), parcel.readString(), parcel.readString())
      }

      override fun newArray( size: Int): Array<TabBarItemDynamic?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Requires both a redirect URL and a title; the icon URL is not checked, so an item with a
     * null icon still counts as complete.
     */
    val isComplete get() = redirectUrl != null && title != null
    override fun describeContents(): Int {
      return 0
    }

    override fun toString(): String = "Dynamic(iconUrl=$iconUrl, title=$title, redirectUrl=$redirectUrl)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(iconUrl)
      parcel.writeString(title)
      parcel.writeString(redirectUrl)
    }
  }

  object TabBarItemHome : TabBarItem(R.drawable.icon_q, R.string.tabbar_home) {
    @Keep
    @JvmField
    val CREATOR: Parcelable.Creator<TabBarItemHome?> = object : Parcelable.Creator<TabBarItemHome?> {
      override fun createFromParcel(parcel: Parcel): TabBarItemHome? {
        return when(parcel.readInt()){
          0 -> null
          else -> TabBarItemHome
        }
      }

      override fun newArray(size: Int): Array<TabBarItemHome?> {
        return arrayOfNulls(size)
      }

    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(1)
    }
  }

  object TabBarItemListen : TabBarItem(R.drawable.icon_listen, R.string.tabbar_listen) {
    @Keep
    @JvmField
    val CREATOR: Parcelable.Creator<TabBarItemListen?> = object : Parcelable.Creator<TabBarItemListen?> {
      override fun createFromParcel(parcel: Parcel): TabBarItemListen? {
        return when(parcel.readInt()){
          0 -> null
          else -> TabBarItemListen
        }
      }

      override fun newArray(size: Int): Array<TabBarItemListen?> {
        return arrayOfNulls(size)
      }

    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(1)
    }
  }

  object TabBarItemVideos : TabBarItem(R.drawable.icon_videos, R.string.tabbar_videos) {

    @Keep
    @JvmField
    val CREATOR: Parcelable.Creator<TabBarItemVideos?> = object : Parcelable.Creator<TabBarItemVideos?> {
      override fun createFromParcel(parcel: Parcel): TabBarItemVideos? {
        return when(parcel.readInt()){
          0 -> null
          else -> TabBarItemVideos
        }
      }

      override fun newArray(size: Int): Array<TabBarItemVideos?> {
        return arrayOfNulls(size)
      }

    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(1)
    }
  }

  object TabBarItemMessages : TabBarItem(R.drawable.icon_chat, R.string.tabbar_messages) {
    @Keep
    @JvmField
    val CREATOR: Parcelable.Creator<TabBarItemMessages?> = object : Parcelable.Creator<TabBarItemMessages?> {
      override fun createFromParcel(parcel: Parcel): TabBarItemMessages? {
        return when(parcel.readInt()){
          0 -> null
          else -> TabBarItemMessages
        }
      }

      override fun newArray(size: Int): Array<TabBarItemMessages?> {
        return arrayOfNulls(size)
      }

    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(1)
    }
  }

  companion object TabBarItemCompanion {
    /**
     * Every field is null, so isComplete is false for this item.
     */
    val emptyDynamic = TabBarItemDynamic()
  }

}
