package app.di

import nl.teltetro.stream.BehaviorPlayerStateHolder
import nl.teltetro.stream.PlayerStateHolder

/**
 * Registers only PlayerStateHolder, as a singleton built by PlayerStateHolderFactory.
 */
object StreamModule2 : (m.a.c.i.a) -> Unit {
    override fun invoke(module: m.a.c.i.a) {
        val kind = m.a.c.e.d_2.Singleton
        val registry = m.a.c.l.c_2.a_4
        val definition = m.a.c.e.a(registry.a(), PlayerStateHolder::class, null, PlayerStateHolderFactory, kind, emptyList())
        val key = m.a.c.e.b_2.a(definition.c(), null, registry.a())
        val factory = m.a.c.g.e_2(definition)
        m.a.c.i.a.f(module, key, factory, false, 4, null)
        if (module.a()) {
            module.b().add(factory)
        }
        Pair(module, factory)
    }
}

internal object PlayerStateHolderFactory : (m.a.c.m.a, m.a.c.j.a) -> PlayerStateHolder {
    /**
     * The holder is registered under the PlayerStateHolder type, so consumers ask for that type
     * and not for BehaviorPlayerStateHolder.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a): PlayerStateHolder = BehaviorPlayerStateHolder()
}
