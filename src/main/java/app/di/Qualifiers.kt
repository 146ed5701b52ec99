package app.di

/**
 * Koin qualifier names, used as named(Qualifiers.X): Timeline is the timeline lists' shared
 * RecycledViewPool, AuthId the app's unique id string.
 */
enum class Qualifiers {
    Timeline,
    AuthId
}
