/*
 * Declares sendMessage as a GET with query parameters; Retrofit leaves out a query whose value is
 * null, and the reply stays a raw ResponseBody that the caller reads and closes.
 */
package kg.yaros.shtraf.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Telegram Bot API, relative to the bot's base URL. A null parseMode sends plain text.
 */
interface TelegramService {

    @GET("sendMessage")
    fun sendMessage(
            @Query("chat_id"   ) chatId   : String,
            @Query("text"      ) text     : String,
            @Query("parse_mode") parseMode: String?
    ): Observable<ResponseBody>

}
