package nl.teltetro.ui.base

/**
 * Singleton factory; each invoke builds a new b_2 instance.
 */
internal object DefaultBindingFactory: kotlin.jvm.functions.Function0<c.m.a.a.b_2>{ override fun invoke(): c.m.a.a.b_2 = c.m.a.a.b_2() }
