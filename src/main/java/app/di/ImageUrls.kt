/*
 * Builds sized image URLs from a base, a width segment and the id; a null id gives null.
 */
package app.di

object ImageUrls {
    val instance get() = this
    /**
     * Read again on each access, so a changed property applies at once.
     */
    private val base get() = System.getProperty("nl.teltetro.images", "https://static1.cdn.example/site")
    fun imageUrl800(id: String?) = id?.let { "$base/w800$it" }
    fun imageUrl480(id: String?) = id?.let { "$base/w480$it" }
    fun imageUrl1200(id: String?) = id?.let { "$base/w1200$it" }
    fun imageUrl2400(id: String?) = id?.let { "$base/w2400$it" }
}
