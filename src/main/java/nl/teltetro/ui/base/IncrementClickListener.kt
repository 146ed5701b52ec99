/*
 * Click listener that sends every click to HorizontalRatingView's thumbs-up handler for the
 * wrapped view.
 */
package nl.teltetro.ui.base

import android.view.View

internal class IncrementClickListener(private val view: HorizontalRatingView): android.view.View.OnClickListener {
    override fun onClick(view: View?) = HorizontalRatingView.onThumbsUpClick(this.view)
}
