/*
 * Callback that confirms a refund dialog with an amount and an optional reason.
 */
package cyvirel.executive.interfaces

import android.view.View

interface PaymentRefundClick {
    fun onDialogClickSuccess(view: View?, value:Float, reason:String?)
}
