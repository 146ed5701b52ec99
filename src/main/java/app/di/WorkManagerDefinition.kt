package app.di

import androidx.work.u

internal object WorkManagerDefinition : (m.a.c.m.a, m.a.c.j.a) -> u {
    /**
     * Built from the Context taken from the scope, the same way the preference stores get theirs.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a): u =
        u.f(m.a.a.b.b.b_2.b(scope))
}
