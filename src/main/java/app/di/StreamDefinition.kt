/*
 * Creates a new LifecycleHolder with no arguments; the scope and parameters are not used.
 */
package app.di

import nl.teltetro.stream.LifecycleHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object StreamDefinition : (Scope, ParametersHolder) -> LifecycleHolder {

    override operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): LifecycleHolder =
            LifecycleHolder()

}
