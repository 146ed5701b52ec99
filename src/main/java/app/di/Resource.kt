package app.di

/**
 * A value with the state of its load: data while loading or after success, the error (and its
 * message) after a failure. Data may be kept next to an error, e.g. the last good list.
 */
data class Resource<out T>(
    val status: Status,
    val error: Throwable? = null,
    val message: String? = null,
    val data: T? = null
) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data = data)

        fun <T> error(error: Throwable?, data: T? = null): Resource<T> =
            Resource(Status.ERROR, error, error?.message, data)

        fun <T> errorWithData(error: Throwable?, data: T?): Resource<T> = error(error, data)

        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data = data)
    }
}
