/*
 * Holds one tab bar item as it is stored locally; fromResponse copies id, name and url from a
 * response and keeps only the Android icon value.
 */
package nl.teltetro.data.tabbar.storage

import nl.teltetro.data.tabbar.TabBarItemResponse

data class TabBarItemStorageModel(
        val id: String,
        val name: String,
        val url: String,
        val icon: String?
) {
    companion object {
        fun fromResponse(tabBarItemResponse: TabBarItemResponse)
                = TabBarItemStorageModel(tabBarItemResponse.id, tabBarItemResponse.name, tabBarItemResponse.url, tabBarItemResponse.icon.android)
    }
}
