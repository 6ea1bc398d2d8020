/*
 * Both fields default to empty strings, so a no-argument constructor also exists.
 */
package cyvirel.executive.api.model

data class DeActivateObd(
        var din: String? = "",
        var order_id: String? = ""

)
