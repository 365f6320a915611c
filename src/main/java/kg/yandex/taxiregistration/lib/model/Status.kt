/*
 * Gson model for a response body that carries one status string.
 */
package kg.yandex.taxiregistration.lib.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Status (

    @SerializedName("status")
    @Expose
    val status: String
)
