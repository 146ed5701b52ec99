/*
 * Builds a MyQViewModel for Koin from seven dependencies, each found in the scope by the type of
 * its constructor parameter, so a missing registration makes creation fail.
 */
package app.di

import nl.teltetro.ui.myq.MyQViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MyQViewModelDefinition : (Scope, ParametersHolder) -> MyQViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): MyQViewModel {

        return MyQViewModel((scope.get()), (scope.get()), (scope.get()), (scope.get()), (scope.get()), (scope.get()), (scope.get()))
    }

    companion object {

        val instance: MyQViewModelDefinition = MyQViewModelDefinition()
    }
}
