package kg.yandex.taxiregistration.lib.utils

import kg.yandex.taxiregistration.lib.network.MyObservableSetThreads

/**
 * The same transformer as MyObservableSetThreads: work on io, results on the main thread.
 */
typealias ObserveOnMainThread<T> = MyObservableSetThreads<T>
