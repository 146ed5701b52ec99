package nl.teltetro.analytics.settings

/**
 * The analytics settings the app is started with; bound once in the injection container.
 */
interface AnalyticsSettings
