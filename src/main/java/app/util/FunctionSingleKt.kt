/*
 * Turns a function into a Single that runs the function once per subscription, through
 * FunctionCallable.
 */
package app.util

import io.reactivex.Single

fun <T : Any> (() -> T).toSingle(): Single<T> {
    val action = object : () -> T {
        override fun invoke(): T = this@toSingle()
    }
    return Single.fromCallable(FunctionCallable(action))
}
