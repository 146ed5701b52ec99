package nl.teltetro.ui.base

/**
 * Open so subclasses override only the callbacks they need; both defaults do nothing.
 */
open class NoOpPagerListener : c.q.i_2.e_2() {
    override fun a(position: kotlin.Int, positionOffset: kotlin.Int) = Unit
    override fun c(state: kotlin.Int, scrollState: kotlin.Int) = Unit
}
