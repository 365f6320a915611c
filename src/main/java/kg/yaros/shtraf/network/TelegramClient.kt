/*
 * Builds Retrofit clients for the Telegram Bot API from the top-level telegramUrl, with Gson
 * conversion and RxJava2 call adapters.
 */
package kg.yaros.shtraf.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base address of the Telegram Bot API with the bot's token; reassignable.
 */
var telegramUrl: String = "https://api.telegram.org/botYOUR_BOT_TOKEN/"

/**
 * Retrofit's baseUrl throws unless the URL ends in "/", so a reassigned telegramUrl must keep the
 * slash.
 */
class TelegramClient {

    // read on each access, so a reassigned telegramUrl takes effect
    val client: Retrofit
        get() = Retrofit.Builder()
                .baseUrl              (telegramUrl                        )
                .addConverterFactory  (GsonConverterFactory.create()      )
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
}
