package kg.yandex.taxiregistration.lib.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of createAds on the buy-sell API.
 */
data class Ads (

    @SerializedName("title")
    @Expose
    val title: String,

    @SerializedName("body")
    @Expose
    val body: String,

    @SerializedName("phone")
    @Expose
    val phone: String
)
