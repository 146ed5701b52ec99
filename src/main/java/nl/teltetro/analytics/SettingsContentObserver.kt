package nl.teltetro.analytics

/**
 * The video player's name for [VolumeObserver]: reports the media volume before and after each
 * change of the system settings.
 */
typealias SettingsContentObserver = VolumeObserver
