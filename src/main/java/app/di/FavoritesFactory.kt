/*
 * Assembles FavoritesRepository from three dependencies resolved out of the calling Koin scope:
 * the API service, the user store and the local favorite storage.
 */
package app.di

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.user.UserStore
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.favorites.dao.FavoriteStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FavoritesFactory : Function2<Scope, ParametersHolder, FavoritesRepository> {

    override fun invoke(factory: Scope, data: ParametersHolder): FavoritesRepository {
        // Each get fails with a resolution error if its type has no definition in the loaded
        // modules, so the singleton cannot be created until all three are declared.
        val apiService = factory.get<ApiService>()
        val userStore = factory.get<UserStore>()
        val favoriteStorage = factory.get<FavoriteStorage>()

        return FavoritesRepository(apiService, userStore, favoriteStorage)
    }
}
