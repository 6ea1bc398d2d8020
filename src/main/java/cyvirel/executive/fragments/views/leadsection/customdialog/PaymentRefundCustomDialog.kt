/*
 * Collects a refund amount and a reason in a full-width dialog and hands both to
 * PaymentRefundClick once they pass validation; a failed check shows a toast instead.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import cyvirel.executive.R
import cyvirel.executive.interfaces.PaymentRefundClick
import cyvirel.executive.utils.CommonUtils

/**
 * Only btnConfirm gets a listener, so the single branch in onClick is the only path to the
 * callback.
 */
class PaymentRefundCustomDialog(
    context: Context,
    private var customDialogClick: PaymentRefundClick
) :
    Dialog(
        context
    ), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.payment_refund)
        window?.setLayout(-1, -2)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        setClickListener()
    }

    private fun setClickListener() {
        findViewById<Button>(R.id.btnConfirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.btnConfirm -> {
                // etRefundRemarks is the amount field: it is checked first and its text is parsed
                // with toFloatOrNull(). etEnterRefund holds the reason.
                if (findViewById<AppCompatEditText>(R.id.etRefundRemarks).text.isNullOrEmpty()) {
                    CommonUtils.showToast(context, context.getString(R.string.please_enter_amount))
                } else if (findViewById<AppCompatEditText>(R.id.etEnterRefund).text.isNullOrEmpty()) {
                    CommonUtils.showToast(context, context.getString(R.string.text_enter_reason))
                } else {
                    // Parses the amount text: "150.5" gives 150.5f, while "12a" gives null and
                    // falls to the toast below; empty text was already caught above.
                    val amount = findViewById<AppCompatEditText>(R.id.etRefundRemarks).text.toString()
                        .toFloatOrNull()
                    if (amount == null) {
                        CommonUtils.showToast(context, context.getString(R.string.please_enter_amount))
                    } else {
                        // The reason is passed as raw text; a reason of only spaces is not empty,
                        // so it passes the check above and is sent as typed.
                        customDialogClick.onDialogClickSuccess(
                            v,
                            amount,
                            findViewById<AppCompatEditText>(R.id.etEnterRefund).text.toString()
                        )
                        // dismiss() runs only after the callback, so the dialog stays open
                        // after a validation toast.
                        dismiss()
                    }
                }
            }
        }
    }


}
