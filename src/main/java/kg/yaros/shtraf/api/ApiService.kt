/*
 * Declares one Retrofit call that posts an Ads body to ads; wrapping Status in Response lets
 * non-2xx replies arrive as values, not as stream errors.
 */
package kg.yaros.shtraf.api

import io.reactivex.Observable
import kg.yandex.taxiregistration.lib.model.Ads
import kg.yandex.taxiregistration.lib.model.Status
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The buy-sell API.
 */
interface ApiService {

    @POST("ads")
    fun createAds(@Body ads: Ads): Observable<Response<Status>>

}
