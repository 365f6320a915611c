/*
 * Used through compose, this transformer subscribes the upstream on the IO scheduler and delivers
 * every emission, error and completion on the Android main thread, so callers can touch views
 * directly.
 */
package kg.yandex.taxiregistration.lib.network

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyObservableSetThreads<T> : ObservableTransformer<T, T> {
   override fun apply(pUpstream: Observable<T>): ObservableSource<T> {
       return pUpstream.subscribeOn  (Schedulers.io()              )
                       .observeOn    (AndroidSchedulers.mainThread())
   }
}
