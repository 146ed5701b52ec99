/*
 * Supplies a new LinearOutSlowInInterpolator on each invocation, for callers that expect a
 * no-argument factory function.
 */
package nl.teltetro.ui.base

internal object AltFactory : kotlin.jvm.functions.Function0<androidx.interpolator.view.animation.LinearOutSlowInInterpolator>{ override fun invoke(): androidx.interpolator.view.animation.LinearOutSlowInInterpolator = androidx.interpolator.view.animation.LinearOutSlowInInterpolator() }
