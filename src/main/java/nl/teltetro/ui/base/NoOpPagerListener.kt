/*
 * Paged-list callback base that ignores change and removal notices, so subclasses implement only
 * onInserted.
 */
package nl.teltetro.ui.base

abstract class NoOpPagerListener : androidx.paging.PagedList.Callback() {
    override fun onChanged(position: kotlin.Int, positionOffset: kotlin.Int) = Unit
    override fun onRemoved(state: kotlin.Int, scrollState: kotlin.Int) = Unit
}
