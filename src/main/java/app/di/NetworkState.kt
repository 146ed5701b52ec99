package app.di

/**
 * The load state of a page request: the [Resource] (with [Status]) that the data sources post.
 */
typealias NetworkState = Resource<*>
