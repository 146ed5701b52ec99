package app.di

import nl.teltetro.stream.BehaviorPlayerStateHolder
import nl.teltetro.stream.PlayerStateHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.module.Module

/**
 * Registers only PlayerStateHolder, as a singleton built by PlayerStateHolderFactory.
 */
object StreamModule2 : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single<PlayerStateHolder>(definition = PlayerStateHolderFactory)
    }
}

internal object PlayerStateHolderFactory : (Scope, ParametersHolder) -> PlayerStateHolder {
    /**
     * The holder is registered under the PlayerStateHolder type, so consumers ask for that type
     * and not for BehaviorPlayerStateHolder.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerStateHolder = BehaviorPlayerStateHolder()
}
