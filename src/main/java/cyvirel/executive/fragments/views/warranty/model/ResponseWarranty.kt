/*
 * Stores a chosen option, its points and its position, which defaults to -1.
 */
package cyvirel.executive.fragments.views.warranty.model

data class ResponseWarranty(
    var option: String? = "",
    var point: Double? = 0.0,
    var position: Int? = -1
)
