/*
 * The Single version of the thread transformer: the source runs on the IO scheduler, and its one
 * success or error result is delivered on the Android main thread.
 */
package kg.yandex.taxiregistration.lib.network

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MySingleSetThreads<T> : SingleTransformer<T, T> {
 override fun apply(pUpstream: Single<T>): SingleSource<T> {
  return pUpstream.subscribeOn  (Schedulers.io()              )
              .observeOn    (AndroidSchedulers.mainThread())
 }
}
