/*
 * Reads the header's changeAvatarListener at click time, so it does nothing while that listener is
 * null.
 */
package nl.teltetro.ui.myq

import android.view.View

internal class ChangeAvatarClickListener(private val header: MyQHeaderView) : View.OnClickListener {

    override fun onClick(v: View?) {
        header.changeAvatarListener?.invoke()
    }
}
