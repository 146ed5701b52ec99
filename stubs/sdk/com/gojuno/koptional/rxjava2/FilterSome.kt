// A stand-in for koptional-rxjava2's filterSome (com.gojuno.koptional.rxjava2), because
// koptional is not served here: keeps the values of Some and drops None.
package com.gojuno.koptional.rxjava2

import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Flowable
import io.reactivex.Observable

fun <T : Any> Observable<out Optional<T>>.filterSome(): Observable<T> =
    ofType(Some::class.java).map { @Suppress("UNCHECKED_CAST") (it as Some<T>).value }

fun <T : Any> Flowable<out Optional<T>>.filterSome(): Flowable<T> =
    ofType(Some::class.java).map { @Suppress("UNCHECKED_CAST") (it as Some<T>).value }
