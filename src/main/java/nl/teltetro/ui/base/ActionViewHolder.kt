/*
 * Row holder whose action button forwards clicks to clickListener, read at click time so the
 * current listener runs.
 */
package nl.teltetro.ui.base

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R

class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var clickListener: () -> Unit = {}
        set(value) {
            field = value
            // The button is wired only when a listener is assigned, so it stays unwired while the
            // default no-op is kept.
            itemView.findViewById<Button>(R.id.actionButton).setOnClickListener {
                clickListener()
            }
        }
}
