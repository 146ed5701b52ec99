/*
 * Converts a MenuResponse into storage models by mapping each entry of its menu list, in order,
 * through TabBarItemStorageModel.fromResponse.
 */
package nl.teltetro.data.tabbar

import io.reactivex.functions.Function
import nl.teltetro.data.tabbar.storage.TabBarItemStorageModel

internal object MenuMapper : Function<MenuResponse, List<TabBarItemStorageModel>> {
  override fun apply(it: MenuResponse): List<TabBarItemStorageModel> {
    return it.menu.map {
      TabBarItemStorageModel.fromResponse(it)
    }
  }
}
