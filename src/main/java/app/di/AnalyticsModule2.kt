/*
 * Registers QExceptionsTracker as the single shared ExceptionTracker in Koin.
 */
package app.di

import nl.teltetro.analytics.ExceptionTracker
import nl.teltetro.analytics.QExceptionsTracker
import org.koin.dsl.module

val AnalyticsModule2 = module {
    single<ExceptionTracker> { QExceptionsTracker() }
}
