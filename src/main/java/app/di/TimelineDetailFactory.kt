/*
 * Creates a TimelineDetailViewModel whose five constructor arguments, timelineRepo through
 * userStore, are each looked up in the Koin scope by their declared parameter types.
 */
package app.di

import nl.teltetro.ui.timelinedetail.TimelineDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TimelineDetailFactory : (Scope, ParametersHolder) -> TimelineDetailViewModel {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TimelineDetailViewModel =
        TimelineDetailViewModel(
            timelineRepo = scope.get(),
            favoriteRepo = scope.get(),
            commentsRepo = scope.get(),
            audioStateMachine = scope.get(),
            userStore = scope.get()
        )
}
