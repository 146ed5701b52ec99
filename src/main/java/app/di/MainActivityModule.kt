package app.di

import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.ui.main.MainActivity

object MainActivityModule : (m.a.c.i.a) -> Unit {
    override fun invoke(module: m.a.c.i.a) {
        module.g(m.a.c.k.d_2(MainActivity::class), MainActivityScope)
    }
}

internal object MainActivityScope : (m.a.d.c_2) -> Unit {
    override fun invoke(scopeSet: m.a.d.c_2) {
        // The view pool is scoped to the activity and qualified for the timeline.
        val timelineQualifier = m.a.c.k.b_2.c(ScopeName.Timeline)
        val kind = m.a.c.e.d_2.Scoped
        val definition = m.a.c.e.a(scopeSet.b(), RecyclerView.v::class, timelineQualifier, RecycledViewPoolFactory, kind, emptyList())
        val key = m.a.c.e.b_2.a(definition.c(), timelineQualifier, scopeSet.b())
        val factory = m.a.c.g.d_2(definition)
        m.a.c.i.a.f(scopeSet.a(), key, factory, false, 4, null)
        Pair(scopeSet.a(), factory)
    }
}

internal object RecycledViewPoolFactory : (m.a.c.m.a, m.a.c.j.a) -> RecyclerView.v {
    /**
     * A new instance is built on each call, so sharing comes only from the Scoped registration on
     * MainActivity.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a): RecyclerView.v = RecyclerView.v()
}
