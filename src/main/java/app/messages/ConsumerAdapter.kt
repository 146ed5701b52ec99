/*
 * Wraps a Kotlin function as an RxJava Consumer, passing each value to it.
 */
package app.messages

import io.reactivex.functions.Consumer

class ConsumerAdapter<T : Any>(private val action: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        action.invoke(t)
    }
}
