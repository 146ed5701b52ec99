package nl.teltetro.data.tabbar.storage

import f.a.f_2

interface TabBarItemStore {
    fun insert(tabBarItems: List<TabBarItemStorageModel>): List<Long>
    fun observeItems(): f_2<List<TabBarItemStorageModel>>
    fun observeItemById(id: String): f_2<TabBarItemStorageModel>
    fun clear()
    /**
     * Not atomic: if insert fails after clear has run, the store is left empty.
     */
    fun replaceAll(tabBarItems: List<TabBarItemStorageModel>) {
        clear()
        insert(tabBarItems)
    }
}
