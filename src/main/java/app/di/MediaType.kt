/*
 * Tells video media apart from audio media.
 */
package app.di

enum class MediaType {
    Video, Audio
}
