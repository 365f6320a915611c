/*
 * A Retrofit endpoint that sends a code and a phone as query parameters. The raw Response keeps
 * the HTTP status next to the parsed BaseResponse.
 */
package kg.yandex.taxiregistration.lib.network

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface iApiOtherAuth {

    @GET("/pays-0.0.1/other-auth/telegram/check")
    fun checkTelegram(
              @Query("code" ) pCode : String,
              @Query("phone") pPhone: String
    ): Observable<Response<BaseResponse>>

}
