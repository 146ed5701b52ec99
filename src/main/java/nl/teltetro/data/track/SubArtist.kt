package nl.teltetro.data.track

/**
 * A featured artist of a track has the same shape as its main artist, and is read by
 * ArtistJsonAdapter.
 */
typealias SubArtist = Artist
