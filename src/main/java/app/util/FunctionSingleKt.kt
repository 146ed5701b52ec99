package app.util

import f.a.t

fun <T : Any> (() -> T).toSingle(): t<T> {
    val action = object : () -> T {
        // Defers to the receiver lambda, so nothing runs until the callable is invoked.
        override fun invoke(): T = this@toSingle()
    }
    return t.m(FunctionCallable(action))
}
