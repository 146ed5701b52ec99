/*
 * Creates TabBarRepository from the API service and the local TabBarItemStore, both resolved from
 * the calling scope.
 */
package app.di

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.tabbar.storage.TabBarItemStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TabBarFactory : Function2<Scope, ParametersHolder, TabBarRepository> {

    override fun invoke(factory: Scope, data: ParametersHolder): TabBarRepository {
        val apiService = factory.get<ApiService>()
        // Throws at resolution time if TabBarItemStore has no definition, which stops the
        // TabBarRepository singleton from being built.
        val tabBarItemStore = factory.get<TabBarItemStore>()

        return TabBarRepository(apiService, tabBarItemStore)
    }
}
