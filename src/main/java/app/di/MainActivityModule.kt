// Koin's inline single/scoped written out by hand; their internal members are reached as the
// inline functions reach them.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.ui.main.MainActivity
import org.koin.core.module.Module
import org.koin.core.definition.Kind
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.indexKey
import org.koin.core.instance.ScopedInstanceFactory
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.ScopeDSL
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Declares a scope keyed by MainActivity's type qualifier and fills it through MainActivityScope.
 */
object MainActivityModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.scope(TypeQualifier(MainActivity::class), MainActivityScope)
    }
}

/**
 * Registers one scoped RecycledViewPool, so each MainActivity scope instance gets its own pool,
 * built on first request and reused within that scope.
 */
internal object MainActivityScope : (ScopeDSL) -> Unit {
    override fun invoke(scopeSet: ScopeDSL) {
        // The view pool is scoped to the activity and qualified for the timeline.
        val timelineQualifier = named(Qualifiers.Timeline)
        val kind = Kind.Scoped
        val definition = BeanDefinition(scopeSet.scopeQualifier, RecyclerView.RecycledViewPool::class, timelineQualifier, RecycledViewPoolFactory, kind, emptyList())
        // The key includes the timeline qualifier and the activity scope, so a lookup must give
        // both, and an unqualified request for the pool does not match.
        val key = indexKey(definition.primaryType, timelineQualifier, scopeSet.scopeQualifier)
        val factory = ScopedInstanceFactory(definition)
        // This scoped factory is not added to eagerInstances, so the pool is created only on
        // request inside a live scope.
        scopeSet.module.saveMapping(key, factory, false)
        Pair(scopeSet.module, factory)
    }
}

internal object RecycledViewPoolFactory : (Scope, ParametersHolder) -> RecyclerView.RecycledViewPool {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
}
