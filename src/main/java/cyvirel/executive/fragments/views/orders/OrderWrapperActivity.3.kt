package cyvirel.executive.fragments.views.orders

import android.content.ClipData
import android.content.ClipboardManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.CommonUtils

class OrderWrapperActivity : BaseActivity<BaseViewModel>() {

    private var mAlertDialog: AlertDialog? = null
    private lateinit var generateLinkDialog: AlertDialog
    private var jobCardOrderModel: OrderModel? = null

    /**
     * Checks run in order and stop at the first failure, which shows its own toast. The result is
     * true only when every check passes.
     */
    private fun sendJobCardWithValidation(): Boolean {
        val registrationNumber = jobCardOrderModel?.car?.registrationNo
        if (registrationNumber.isNullOrEmpty()) {
            CommonUtils.showToast(
                this,
                getString(R.string.text_add_registeration)
            )
            return false
        }
        // Accepts 6 to 10 characters inclusive. For example, "AB12CD" (6) passes, while "AB12C"
        // (5) and an 11-character value are rejected.
        if (registrationNumber.toString().length > 10 || registrationNumber.toString().length < 6) {
            CommonUtils.showToast(
                this,
                getString(R.string.please_enter_valid_registration_number)
            )
            return false
        }
        if (jobCardOrderModel?.odometerReading.isNullOrEmpty()) {
            CommonUtils.showToast(
                this,
                getString(R.string.text_blank_odometer)
            )
            return false
        }
        // This compares text, not a number, so only the exact string "0" hits this branch.
        if (jobCardOrderModel?.odometerReading == "0") {
            CommonUtils.showToast(
                this,
                getString(R.string.text_valid_odometer)
            )
            return false
        }
        return true
    }


    private fun showGarageCodeConfirmPopup() {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.code_confirm_popup, null)
        val mBuilder = AlertDialog.Builder(this).setView(dialogView)
        mAlertDialog = mBuilder.show()
        val insCode = jobCardOrderModel?.insCode
        // A null insCode leaves the spinner on its default item. Otherwise a case-insensitive
        // match on the cyvirel string selects index 0, and anything else selects index 1.
        insCode?.let {
            if (it.equals(getString(R.string.cyvirel), true))
                dialogView.findViewById<Spinner>(R.id.spinnerCode).setSelection(0)
            else dialogView.findViewById<Spinner>(R.id.spinnerCode).setSelection(1)
        }
        dialogView.findViewById<AppCompatTextView>(R.id.tvSave).setOnClickListener {
            CommonUtils.hideKeyboard(this)
            dialogView.findViewById<ProgressBar>(R.id.pbVerifyCode).visibility = View.VISIBLE
            val map = HashMap<String, String>()
            // A missing order id is sent as an empty string rather than leaving the key out.
            map["order_id"] = jobCardOrderModel?.orderId ?: ""
            // The request sends the spinner's current label, so it reflects any change the user
            // made after the preset above.
            map["insurance_order_of"] =
                dialogView.findViewById<Spinner>(R.id.spinnerCode).selectedItem.toString()
            getViewModel().hitVerifyCodeApi(map)
        }
    }

    private fun openMenu(v: View) {
        val popUpMenu = PopupMenu(this, v)
        popUpMenu.menuInflater.inflate(R.menu.payment_generate_menu, popUpMenu.menu)
        popUpMenu.setOnMenuItemClickListener { item: MenuItem? ->
            openGenerateLinkAlertDialog()
            true
        }
        popUpMenu.show()

    }

    fun openGenerateLinkAlertDialog() {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.layout_generate_link, null)
        val mBuilder =
            AlertDialog.Builder(this, R.style.DialogTheme).setView(dialogView)
        // setGeneratedLink looks views up through the dialog itself, so the dialog must be shown
        // before that call.
        generateLinkDialog = mBuilder.show()
        jobCardOrderModel?.let { orderDetails ->
            if (orderDetails.generatedLink.isNullOrEmpty()) {
                dialogView.findViewById<ConstraintLayout>(R.id.clGenerateAndSend).visibility =
                    View.GONE
            } else {
                dialogView.findViewById<ConstraintLayout>(R.id.clGenerateAndSend).visibility =
                    View.VISIBLE
                dialogView.findViewById<TextView>(R.id.tvGeneratingLink).visibility = View.GONE
                setGeneratedLink(generateLinkDialog, orderDetails.generatedLink.toString())
            }

            dialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink)
                .setOnClickListener {
                    val amount = dialogView.findViewById<EditText>(R.id.etAmount).text.toString()
                        .trim()
                    // The amount is trimmed first, so whitespace-only input counts as empty.
                    if (amount.isEmpty()) {
                        CommonUtils.showToast(this, getString(R.string.enter_amount_here), true)
                    } else {
                        CommonUtils.hideKeyboard(this)
                        dialogView.findViewById<ProgressBar>(R.id.pbProcessing).visibility =
                            View.VISIBLE
                        val map = HashMap<String, String>()
                        map["order_id"] = orderDetails.orderId ?: ""
                        getViewModel().sendPaymentLink(map)
                    }
                }
            dialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink).setOnClickListener {
                val amount = dialogView.findViewById<EditText>(R.id.etAmount).text.toString()
                    .trim()
                if (amount.isEmpty()) {
                    CommonUtils.showToast(this, getString(R.string.enter_amount_here), true)
                } else {
                    CommonUtils.hideKeyboard(this)
                    // The section is revealed as soon as the request is sent, before any response
                    // arrives.
                    dialogView.findViewById<ConstraintLayout>(R.id.clGenerateAndSend).visibility =
                        View.VISIBLE
                    val map = HashMap<String, String>()
                    map["order_id"] = orderDetails.orderId ?: ""
                    map["amount"] = amount
                    getViewModel().generatePaymentLink(map)
                }
            }
            dialogView.findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
                generateLinkDialog.dismiss()
            }

            dialogView.findViewById<TextView>(R.id.tvGeneratedLink).setOnClickListener {
                val link = dialogView.findViewById<TextView>(R.id.tvGeneratedLink).text
                // Tapping copies only when the view holds text. An empty view does nothing and
                // shows no toast.
                if (link.isNotEmpty()) {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("deep_link", link)
                    clipboard.setPrimaryClip(clip)
                    CommonUtils.showToast(this, getString(R.string.copy_to_clipboard), true)
                }
            }
        }
    }

    /**
     * Once a link exists, generating is switched off and sending is switched on. Both isClickable
     * and isEnabled are set along with alpha, so the dimmed button also ignores taps.
     */
    private fun setGeneratedLink(mDialogView: AlertDialog, generatedLink: String) {
        mDialogView.findViewById<TextView>(R.id.tvGeneratedLink).visibility =
            View.VISIBLE
        mDialogView.findViewById<TextView>(R.id.tvGeneratedLink).text = generatedLink
        mDialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink).alpha = 0.5f
        mDialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink).isClickable = false
        mDialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink).isEnabled = false
        mDialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink).alpha = 1.0f
        mDialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink).isClickable = true
        mDialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink).isEnabled = true
    }
}
