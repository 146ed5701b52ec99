package app.di

import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.ui.main.MainActivity
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.ScopeDSL

object MainActivityModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.scope(TypeQualifier(MainActivity::class), MainActivityScope)
    }
}

internal object MainActivityScope : (ScopeDSL) -> Unit {
    override fun invoke(scopeSet: ScopeDSL) {
        // The view pool is scoped to the activity and qualified for the timeline.
        val timelineQualifier = named(Qualifiers.Timeline)
        scopeSet.scoped<RecyclerView.RecycledViewPool>(timelineQualifier, RecycledViewPoolFactory)
    }
}

internal object RecycledViewPoolFactory : (Scope, ParametersHolder) -> RecyclerView.RecycledViewPool {
    /**
     * A new instance is built on each call, so sharing comes only from the Scoped registration on
     * MainActivity.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
}
