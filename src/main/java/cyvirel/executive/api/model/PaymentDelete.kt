/*
 * The id defaults to zero, so a no-argument constructor also exists.
 */
package cyvirel.executive.api.model

data class PaymentDelete (
    var id : Long? = 0
)
