package kg.yandex.taxiregistration.lib.network

/**
 * Mutable top-level vars, so any code may reassign these base addresses.
 */
var baseUrl:String                  = "https://api.example:44433/"
var payboxUrl:String                = "https://buysell.example/"
