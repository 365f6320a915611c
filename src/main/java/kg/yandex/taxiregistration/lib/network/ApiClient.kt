/*
 * Builds Retrofit clients for two servers from the top-level base-address vars. Every property
 * read creates a fresh Retrofit, so no instance is shared between callers.
 */
package kg.yandex.taxiregistration.lib.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Mutable top-level vars, so any code may reassign these base addresses.
 */
var baseUrl:String                  = "https://api.example:44433/"
var payboxUrl:String                = "https://buysell.example/"

/**
 * Retrofit clients. The base addresses are read on each access, so a reassigned baseUrl or
 * payboxUrl takes effect for the next client.
 */
class ApiClient {

    // buy-sell API (ApiService)
    val buySellClient: Retrofit
        get() = build(payboxUrl)

    // other-auth server (iApiOtherAuth)
    val otherAuthClient: Retrofit
        get() = build(baseUrl)

    /**
     * Each client parses bodies with Gson and lets service methods return RxJava 2 types;
     * Retrofit's baseUrl throws if the address path does not end in "/".
     */
    private fun build(pUrl: String): Retrofit {
        return Retrofit.Builder()
                .baseUrl           (pUrl                               )
                .addConverterFactory(GsonConverterFactory.create()      )
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
