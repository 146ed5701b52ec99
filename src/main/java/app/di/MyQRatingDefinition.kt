/*
 * Builds a RatedTracksViewModel for Koin from one dependency, found in the scope by its
 * constructor's parameter type, and keeps one shared definition object in the companion.
 */
package app.di

import nl.teltetro.ui.myq.h.RatedTracksViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MyQRatingDefinition : (Scope, ParametersHolder) -> RatedTracksViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): RatedTracksViewModel {

        return RatedTracksViewModel((scope.get()))
    }

    companion object {

        val instance: MyQRatingDefinition = MyQRatingDefinition()
    }
}
