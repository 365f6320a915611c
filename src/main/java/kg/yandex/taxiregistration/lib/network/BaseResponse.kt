/*
 * A serializable response with a status, a status code and optional info text that defaults to
 * null.
 */
package kg.yandex.taxiregistration.lib.network

import java.io.Serializable

class BaseResponse (

    val status: String,
    val status_code:String,
    val info:String?=null) : Serializable
