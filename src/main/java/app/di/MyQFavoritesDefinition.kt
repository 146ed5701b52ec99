/*
 * Builds a MyQTimelineViewModel for Koin, getting both of its constructor arguments from the scope
 * by type, and keeps one shared definition object in its companion.
 */
package app.di

import nl.teltetro.ui.myq.favorites.MyQTimelineViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MyQFavoritesDefinition : (Scope, ParametersHolder) -> MyQTimelineViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): MyQTimelineViewModel {

        return MyQTimelineViewModel((scope.get()), (scope.get()))
    }

    companion object {

        val instance: MyQFavoritesDefinition = MyQFavoritesDefinition()
    }
}
