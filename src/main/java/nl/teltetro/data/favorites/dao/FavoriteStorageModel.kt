/*
 * Stores a favorite's id with its favoritedAt as a Long time value, converted from a
 * FavoriteResponse by fromResponse.
 */
package nl.teltetro.data.favorites.dao

import nl.teltetro.data.favorites.FavoriteResponse

data class FavoriteStorageModel(
    val id: Long,
    val favoritedAt: Long
) {
    companion object {
        fun fromResponse(favorite: FavoriteResponse) = FavoriteStorageModel(
            id = favorite.id,
            favoritedAt = favorite.favoritedAt.time
        )
    }
}
