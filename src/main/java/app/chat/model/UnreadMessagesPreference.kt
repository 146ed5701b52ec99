package app.chat.model

import android.content.SharedPreferences
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable

/**
 * The number of unread messages (the app badge), kept in [prefs]. Emits the stored value first,
 * then every change.
 */
class UnreadMessagesPreference(prefs: SharedPreferences) {

    private val unreadCount = RxSharedPreferences.create(prefs).getInteger(KEY_UNREAD_COUNT, 0)

    fun getUnreadMessagesCount(): Observable<Int> = unreadCount.asObservable()

    /** A null count removes the stored value, which then reads as 0. */
    fun setUnreadMessagesCount(count: Int?) {
        if (count == null) unreadCount.delete() else unreadCount.set(count)
    }

    private companion object {
        const val KEY_UNREAD_COUNT = "unread_messages_count"
    }
}
