package nl.teltetro.ui.base

/**
 * Singleton factory; each invoke builds a new c_2 instance.
 */
internal object AltFactory : kotlin.jvm.functions.Function0<c.m.a.a.c_2>{ override fun invoke(): c.m.a.a.c_2 = c.m.a.a.c_2() }
