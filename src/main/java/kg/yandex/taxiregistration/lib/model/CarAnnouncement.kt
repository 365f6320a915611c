package kg.yandex.taxiregistration.lib.model

/**
 * What the car parts form holds.
 */
data class CarAnnouncement (
    val brend: String,
    val model: String,
    val year: String,
    val phone: String,
    val body: String
)
