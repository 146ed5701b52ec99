package nl.teltetro.stream

import d.m.b.c_2

/**
 * Queries delegate to the owned registry; only onStart/onStop move it.
 */
class LifecycleHolder(
    private val lifecycleRegistry: d.m.b.n.c_2 = d.m.b.n.c_2()
) : c_2 by lifecycleRegistry {

    fun onStart() {
        lifecycleRegistry.f(c_2.a.b_2.a)
    }

    fun onStop() {
        lifecycleRegistry.f(c_2.a.c_3.a_2.a)
    }
}
