package app.di

/**
 * Another name for [Qualifiers] (AuthType.AuthId: the app's unique id string).
 */
typealias AuthType = Qualifiers
