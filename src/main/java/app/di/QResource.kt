package app.di

/**
 * The same as [Resource]; some view models name it QResource.
 */
typealias QResource<T> = Resource<T>
