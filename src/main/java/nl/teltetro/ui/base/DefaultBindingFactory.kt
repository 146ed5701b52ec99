/*
 * Supplies a new FastOutSlowInInterpolator on every invocation, for callers that take a
 * no-argument factory function.
 */
package nl.teltetro.ui.base

internal object DefaultBindingFactory: kotlin.jvm.functions.Function0<androidx.interpolator.view.animation.FastOutSlowInInterpolator>{ override fun invoke(): androidx.interpolator.view.animation.FastOutSlowInInterpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator() }
