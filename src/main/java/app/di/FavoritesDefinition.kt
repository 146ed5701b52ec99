/*
 * Builds a FavoriteViewModel for Koin from one dependency, found in the scope by the type its
 * constructor needs, and keeps one shared definition object.
 */
package app.di

import app.favorite.FavoriteViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FavoritesDefinition : (Scope, ParametersHolder) -> FavoriteViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): FavoriteViewModel {

        return FavoriteViewModel((scope.get()))
    }

    companion object {

        val instance: FavoritesDefinition = FavoritesDefinition()
    }
}
