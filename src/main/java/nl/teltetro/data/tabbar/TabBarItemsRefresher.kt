package nl.teltetro.data.tabbar

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

class TabBarItemsRefresher(
	private val tabBarRepository: TabBarRepository
) : DefaultLifecycleObserver {

	private var refreshPending: Boolean = false
	private var disposable = Disposables.disposed()

	private fun refresh() {
		// A refresh still running is not started twice. The initial disposed handle lets the first
		// call through.
		if (!disposable.isDisposed) return
		// A failure ends this refresh after the repository's error path has run once; the next
		// start that follows a stop tries again.
		disposable = tabBarRepository.refreshTabBarItems()
			.subscribeOn(Schedulers.io())
			.ignoreElement()
			.onErrorComplete()
			.subscribe()
	}

	override fun onStop(owner: LifecycleOwner) {
		refreshPending = true
	}

	/**
	 * The first start does not refresh. Only a start that follows a stop does.
	 */
	override fun onStart(owner: LifecycleOwner) {
		if (refreshPending) {
			refreshPending = false
			refresh()
		}
	}
}
