/*
 * Holds an item view with no bound data or behaviour.
 */
package nl.teltetro.ui.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
