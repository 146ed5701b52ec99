/*
 * Reads the header's loginListener at click time, so it does nothing while that listener is null.
 */
package nl.teltetro.ui.myq

import android.view.View

internal class LoginClickListener(private val header: MyQHeaderView) : View.OnClickListener {

    override fun onClick(v: View?) {
        header.loginListener?.invoke()
    }
}
