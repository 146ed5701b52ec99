package app.di

/**
 * A null id gives null; the id is appended with no separator, e.g. "/a.jpg" gives
 * ".../w800/a.jpg".
 */
object ImageUrls {
    val instance get() = this
    fun imageUrl800(id: String?) = id?.let { "https://static1.cdn.example/site/w800$it" }
    fun imageUrl480(id: String?) = id?.let { "https://static1.cdn.example/site/w480$it" }
    fun imageUrl1200(id: String?) = id?.let { "https://static1.cdn.example/site/w1200$it" }
    fun imageUrl2400(id: String?) = id?.let { "https://static1.cdn.example/site/w2400$it" }
}
