package app.di

import app.tag.TimelineViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TimelineDefinition : (Scope, ParametersHolder) -> TimelineViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): TimelineViewModel {

        // Resolution happens each time the view model is built, not at registration.
        return TimelineViewModel((scope.get()))
    }

    companion object {

        val instance: TimelineDefinition = TimelineDefinition()
    }
}
