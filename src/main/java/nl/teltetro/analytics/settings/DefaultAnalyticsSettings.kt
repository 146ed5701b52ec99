package nl.teltetro.analytics.settings

/**
 * The settings used when the app sets none of its own.
 */
object DefaultAnalyticsSettings : AnalyticsSettings
