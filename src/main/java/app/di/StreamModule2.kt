// Koin's inline single/scoped written out by hand; their internal members are reached as the
// inline functions reach them.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import nl.teltetro.stream.BehaviorPlayerStateHolder
import nl.teltetro.stream.PlayerStateHolder
import org.koin.core.module.Module
import org.koin.core.definition.Kind
import org.koin.core.registry.ScopeRegistry
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.indexKey
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Registers PlayerStateHolder as a root-scope singleton, following the same steps as each block in
 * DataModule2.
 */
object StreamModule2 : (Module) -> Unit {
    override fun invoke(module: Module) {
        val kind = Kind.Singleton
        val registry = ScopeRegistry
        // The key uses the PlayerStateHolder type with no secondary types, so requesting
        // BehaviorPlayerStateHolder directly finds no definition.
        val definition = BeanDefinition(registry.rootScopeQualifier, PlayerStateHolder::class, null, PlayerStateHolderFactory, kind, emptyList())
        val key = indexKey(definition.primaryType, null, registry.rootScopeQualifier)
        val factory = SingleInstanceFactory(definition)
        module.saveMapping(key, factory, false)
        // When the module is created at start, the single instance is built at Koin start instead
        // of on first request.
        if (module.createdAtStart) {
            module.eagerInstances.add(factory)
        }
        Pair(module, factory)
    }
}

/**
 * Returns the concrete BehaviorPlayerStateHolder behind the PlayerStateHolder type, and the
 * singleton factory reuses that result.
 */
internal object PlayerStateHolderFactory : (Scope, ParametersHolder) -> PlayerStateHolder {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerStateHolder = BehaviorPlayerStateHolder()
}
