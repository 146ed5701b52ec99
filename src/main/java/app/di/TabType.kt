package app.di

/**
 * The tab screens' name for [Qualifiers] (TabType.Timeline: the timeline view pool).
 */
typealias TabType = Qualifiers
