/*
 * Binds a list of payment records into RecyclerView rows, one inflated order_payment_received_item
 * per record. onCreateViewHolder inflates the row and stores the parent's context on the adapter.
 * bind then reads the record at the holder's layout position and fills every field of the row from
 * it: a status label and colour from the numeric transaction status, a method label and the
 * visibility of the transaction-id and options views from the payment type, the paid or refunded
 * amount, the date, the remarks and who received the payment. The list, userType and crType are
 * fixed at construction; only the click listener can be replaced later.
 */
package cyvirel.executive.fragments.adapters.orders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.PaymentListingModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils

/**
 * userType and crType are read only in the cash branch of bind, where together they decide whether
 * the options icon shows. dataList is indexed by layout position both in bind and in the click
 * handler, so its size and order have to match what the RecyclerView last laid out.
 */
class OrderPaymentListingModelAdapter(val dataList: List<PaymentListingModel>, val userType: String?, val crType: String?, var recyclerItemClickListener: RecyclerItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var context: Context
    /**
     * Every row uses the same layout whatever the viewType. Inflating with attachToRoot false lets
     * RecyclerView attach the view itself while the parent's layout params still apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val orderHistoryViewHolder = LayoutInflater.from(parent.context).inflate(R.layout.order_payment_received_item, parent, false)
        return OrderHistoryViewHolder(orderHistoryViewHolder)
    }

    /**
     * One row per record; with an empty list no rows exist and bind is never called.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The position argument is ignored; bind looks the record up through layoutPosition instead.
     * The cast holds because onCreateViewHolder only ever creates OrderHistoryViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderHistoryViewHolder).bind()
    }

    /**
     * Inner, so bind can read dataList, the listener, crType, userType and the adapter context
     * directly. It keeps no view fields; each view is looked up with findViewById on every bind.
     */
    inner class OrderHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            // A layoutPosition outside dataList throws IndexOutOfBoundsException here.
            val model: PaymentListingModel = dataList[layoutPosition]

            if (model != null) {
                with(itemView) {

                    // A new listener replaces the old one on each bind. Position and record are
                    // read when the tap happens, not when the row was bound, and a null listener
                    // makes the tap do nothing. The icon is only made visible in the cash branch
                    // below, so only cash rows can actually be tapped.
                    findViewById<ImageView>(R.id.ivOptions).setOnClickListener {
                        recyclerItemClickListener?.onRecyclerItemClicked(it,layoutPosition,dataList[layoutPosition])
                    }

                    // A null status becomes -1, which matches none of the numbered branches below,
                    // so the status text is cleared. Only 300 (success) is shown in green; every
                    // other known status is shown in red.
                    val transactionStatus = model.transaction_status?.toInt()?:-1
                    // Each numbered branch sets the status text and its colour together. Example:
                    // transaction_status 350 gives transactionStatus 350, the payment_unsuccessful
                    // text and colorRed.
                    if (transactionStatus == 300){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.payment_successful)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorGreen))
                    } else if (transactionStatus == 280){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.payment_initiated)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorRed))
                    } else if (transactionStatus == 285){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.payment_opened)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorRed))
                    } else if (transactionStatus == 290){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.payment_cancelled)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorRed))
                    } else if (transactionStatus == 325){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.payment_tempered)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorRed))
                    } else if (transactionStatus == 350){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.payment_unsuccessful)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorRed))
                    } else if (transactionStatus == 400){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.text_refund_initiated)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorRed))
                    } else if (transactionStatus == 450){
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = context.getString(R.string.text_refunded)
                        findViewById<AppCompatTextView>(R.id.value_transaction).setTextColor(ContextCompat.getColor(this@OrderPaymentListingModelAdapter.context, R.color.colorRed))
                    } else {
                        findViewById<AppCompatTextView>(R.id.value_transaction).text = ""
                    }
                    // Elvis binds tighter than ==, so this reads (model.type ?: -1) == 3, and a
                    // null type becomes -1 and falls through to the final else. Every branch of
                    // this chain sets the method label and the visibility of the options icon and
                    // of both transaction-id views, so a recycled row shows nothing left over from
                    // the record it held before.
                    if (model.type ?: -1 == 3) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_cash)
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                        // The options icon appears only for cash payments when crType equals
                        // AppENUM.LoginType.RETAIL and userType is not "CR", with case ignored. A
                        // null userType makes equals return false, so the icon shows. Example:
                        // crType RETAIL with userType "cr" hides it; with userType "ADMIN" it
                        // shows.
                        if (crType == AppENUM.LoginType.RETAIL) {
                            if (userType.equals("CR", true)) {
                                findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                            } else {
                                findViewById<ImageView>(R.id.ivOptions).visibility = View.VISIBLE
                            }
                        } else {
                            findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        }
                    } else if (model.type ?: -1 == 4) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_cheque)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).text =
                            model.bank_transaction_id
                    } else if (model.type ?: -1 == 2) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_paytm)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 1) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_paytm_gateway)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 5) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_payumoney_gateway)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 6) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_instamojo_gateway)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 7) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_dc_cc)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 8) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_mobikwik)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 10) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_goapp_money)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 9) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_do_received)
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 12) {
                        // Type 12 appends payment_mode in parentheses with string concatenation.
                        // Example: a resource text "X" and mode "upi" give "X (upi)"; a null
                        // payment_mode appears as the text "null".
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            context.getString(R.string.payment_rajorpay) +" ("+ model.payment_mode+")"
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 11) {
                        // Types 11, 14 and 13 take their label from an AppENUM.PaymentStaticValue
                        // constant rather than from a string resource.
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            AppENUM.PaymentStaticValue.GOOGLE_PAY
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 14) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            AppENUM.PaymentStaticValue.POS
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                    } else if (model.type ?: -1 == 13) {
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            AppENUM.PaymentStaticValue.NEFT_RTGS
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).text =
                            model.bank_transaction_id
                    } else {

                        // Any other type, a null type included, shows payment_method_used as it
                        // came in the record and hides the id and options views.
                        findViewById<AppCompatTextView>(R.id.value_selecttype).text =
                            model.payment_method_used
                        findViewById<AppCompatTextView>(R.id.tvTransactionIdTitle).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.tvTransactionId).visibility =
                            View.GONE
                        findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                    }

                    // Refund statuses 400 and 450 swap both the figure and its caption. Example:
                    // status 450 shows amount_refunded through rs_with_string under text_refund,
                    // while status 300 shows transaction_amount under text_paid_amount.
                    if (transactionStatus == 450 || transactionStatus == 400) {
                        findViewById<AppCompatTextView>(R.id.value_amount).text =
                            context.getString(R.string.rs_with_string, model.amount_refunded)
                        findViewById<AppCompatTextView>(R.id.tv_amount).text = this@OrderPaymentListingModelAdapter.context.getString(R.string.text_refund)
                    } else {
                        findViewById<AppCompatTextView>(R.id.value_amount).text =
                            context.getString(R.string.rs_with_string, model.transaction_amount)
                        findViewById<AppCompatTextView>(R.id.tv_amount).text = this@OrderPaymentListingModelAdapter.context.getString(R.string.text_paid_amount)
                    }
                    // created_at is passed to CommonUtils.getFormattedDateToServer with the
                    // pattern "yyyy-MM-dd'T'HH:mm:ss"; the conversion itself happens inside that
                    // helper.
                    findViewById<AppCompatTextView>(R.id.value_date).text = CommonUtils.getFormattedDateToServer("yyyy-MM-dd'T'HH:mm:ss", model.created_at)

                    // Null and empty remarks both hide the remark and its caption together.
                    // Otherwise both are shown, which keeps the pair in step across recycled rows.
                    if (model.remark.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tvRemarks).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tvRemarksPlaceHolder).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tvRemarks).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tvRemarks).text = model.remark
                        findViewById<AppCompatTextView>(R.id.tvRemarksPlaceHolder).visibility = View.VISIBLE
                    }

                    // Channels 1 and 2 prefer the name of the matching collector object and fall
                    // back to a fixed string resource when that object is null. Channel 3 shows a
                    // literal.
                    when (model.channel) {
                        1 -> {
                            // A non-null collector whose name is null sets the text to null, and
                            // the TextView then shows it as empty.
                            if (model.collected_by_gomech != null) {
                                findViewById<AppCompatTextView>(R.id.value_received).text =
                                    model.collected_by_gomech?.name
                            } else {
                                findViewById<AppCompatTextView>(R.id.value_received).text =
                                    context.getString(R.string.payment_cyvirel)
                            }
                        }
                        2 -> {
                            if (model.collected_by_garage != null) {
                                findViewById<AppCompatTextView>(R.id.value_received).text =
                                    model.collected_by_garage?.name
                            } else {
                                findViewById<AppCompatTextView>(R.id.value_received).text =
                                    context.getString(R.string.payment_garage)
                            }
                        }
                        // This label is a hard-coded literal, not a string resource, so it is the
                        // same in every locale.
                        3 -> {
                            findViewById<AppCompatTextView>(R.id.value_received).text = "Customer"
                        }
                    }
                }
            }
        }
    }

}
