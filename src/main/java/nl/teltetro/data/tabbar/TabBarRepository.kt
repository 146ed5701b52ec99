/*
 * Serves the stored tab bar items as flows whose store reads are subscribed on the IO scheduler
 * and delivered on the main thread, and refreshes the items from the API menu.
 */
package nl.teltetro.data.tabbar

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.tabbar.storage.TabBarItemStorageModel
import nl.teltetro.data.tabbar.storage.TabBarItemStore
import timber.log.Timber

class TabBarRepository(
  private val api: ApiService,
  private val tabBarDao: TabBarItemStore
) {

  fun getTabBarItem(id: String): Flowable<TabBarItemStorageModel> =
    tabBarDao.observeItemById(id)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())

  fun getTabBarItems(): Flowable<List<TabBarItemStorageModel>> = tabBarDao.observeItems()
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())

  /**
   * On success the mapped list replaces all stored items before it is emitted; errors are logged
   * and still passed on to the subscriber.
   */
  fun refreshTabBarItems(): Single<List<TabBarItemStorageModel>> = api.getAppMenu()
    .map(MenuMapper)
    .doOnSuccess {
      tabBarDao.replaceAll(it)
      Timber.i("Fetched tabbar items from server and persisted in local database")
    }
    .doOnError {
      Timber.e("Get tabbar items from API error: ${it.message}")
    }
}
