package app.di

import nl.teltetro.stream.LifecycleHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object StreamDefinition {

    /**
     * Creates a new LifecycleHolder each call; sharing depends on registration.
     */
    operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): LifecycleHolder =
            LifecycleHolder()

}
