/*
 * Wraps a single mutable id that defaults to null when omitted.
 */
package cyvirel.executive.models.warranty

data class WarrantyHealthCard(
    var id:String? = null
) {
}
