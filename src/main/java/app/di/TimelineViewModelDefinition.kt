/*
 * Builds a SearchViewModel for Koin, getting both of its constructor arguments from the scope by
 * parameter type, and keeps one shared definition object in the companion.
 */
package app.di

import app.search.SearchViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TimelineViewModelDefinition : (Scope, ParametersHolder) -> SearchViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): SearchViewModel {

        return SearchViewModel((scope.get()), (scope.get()))
    }

    companion object {

        val instance: TimelineViewModelDefinition = TimelineViewModelDefinition()
    }
}
