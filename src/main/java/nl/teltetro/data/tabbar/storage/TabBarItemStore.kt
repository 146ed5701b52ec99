/*
 * Defines storage for tab bar items: bulk insert that returns row ids, reactive observation of all
 * items or one item by id, and clearing.
 */
package nl.teltetro.data.tabbar.storage

import io.reactivex.Flowable

interface TabBarItemStore {
    fun insert(tabBarItems: List<TabBarItemStorageModel>): List<Long>
    fun observeItems(): Flowable<List<TabBarItemStorageModel>>
    fun observeItemById(id: String): Flowable<TabBarItemStorageModel>
    fun clear()
    /**
     * By default this clears first and then inserts, and it discards the ids that insert returns.
     */
    fun replaceAll(tabBarItems: List<TabBarItemStorageModel>) {
        clear()
        insert(tabBarItems)
    }
}
