/*
 * Shows the selected services of a customer or insurance bill as read-only rows in a RecyclerView,
 * inflating one item_order_estimate row per SelectedServiceModel. The type string is fixed at
 * construction. For every row it decides whether the price and total come from custPayable or
 * insPayable, and it is also handed back to the click listener. Each row hides its cancel, garage
 * and expand controls and disables its checkbox, so a tap on mechWrapper is the only interaction
 * left, reported with the row's layout position.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.SelectedServiceModel

import java.text.DecimalFormat

class OrderCustomerBillDetailsAdapter(
    val dataList: List<SelectedServiceModel>,
    val recyclerItemClickListener: RecyclerItemClickListener?,
    val type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // This function is responsible for creating the view holder and inflating the layout for each item in the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_estimate,parent,false)
        return OrderEstimateViewHolder(view)
    }

    // This function returns the number of items in the data list
    override fun getItemCount(): Int {
        return dataList.size
    }

    // This function is responsible for binding the data to the view holder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderEstimateViewHolder).bind()
    }

    inner class OrderEstimateViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Always prints two decimals, so a quantity of 2 shows as 2.00; each holder keeps its own
         * formatter.
         */
        private val precision = DecimalFormat("0.00")
        fun bind() {

            // The row is looked up by layoutPosition, so the position argument of onBindViewHolder
            // is not used for binding.
            val model = dataList[layoutPosition]
            if (model != null) {
                itemView.findViewById<AppCompatImageView>(R.id.serviceCancel).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.serviceCancelGar).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.mechServiceName).text = model.serviceName?:""
                // Any isChecked value other than "0", null included, ticks the box; it is disabled
                // on the next line so the user cannot change it.
                itemView.findViewById<CheckBox>(R.id.serviceCheckBox).isChecked = model.isChecked != "0"
                itemView.findViewById<CheckBox>(R.id.serviceCheckBox).isEnabled = false
                // A null quantity falls back to 0.0 and shows as 0.00.
                itemView.findViewById<AppCompatTextView>(R.id.mechQuantity).text =
                    itemView.context?.getString(R.string.estimate_qty, precision.format(model.quantity?.toDouble() ?: 0.0))
                itemView.findViewById<ConstraintLayout>(R.id.garageWrapper).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.expandArrow).visibility = View.GONE
                // Only this exact string selects the customer's share; any other type shows the
                // insurer's share from insPayable.
                if (type == "INSURANCE_CUSTOMER_BILL") {
                    val custPayable = model.custPayable
                    // A null or empty payable clears mechPrice and mechTotal.
                    // Otherwise both show the same amount, for example "1250.5" becomes "1250.50".
                    if (!custPayable.isNullOrEmpty()) {
                        itemView.findViewById<AppCompatTextView>(R.id.mechPrice).text =
                            itemView.context?.getString(R.string.estimate_price, precision.format(custPayable.toDouble()))
                        itemView.findViewById<AppCompatTextView>(R.id.mechTotal).text =
                            itemView.context?.getString(R.string.estimate_total, precision.format(custPayable.toDouble()))
                    } else {
                        itemView.findViewById<AppCompatTextView>(R.id.mechPrice).text = ""
                        itemView.findViewById<AppCompatTextView>(R.id.mechTotal).text = ""
                    }
                } else {
                    // Same rule as the customer branch: a null or empty insPayable clears both
                    // price and total.
                    val insPayable = model.insPayable
                    if (!insPayable.isNullOrEmpty()) {
                        itemView.findViewById<AppCompatTextView>(R.id.mechPrice).text =
                            itemView.context?.getString(R.string.estimate_price, precision.format(insPayable.toDouble()))
                        itemView.findViewById<AppCompatTextView>(R.id.mechTotal).text =
                            itemView.context?.getString(R.string.estimate_total, precision.format(insPayable.toDouble()))
                    } else {
                        itemView.findViewById<AppCompatTextView>(R.id.mechPrice).text = ""
                        itemView.findViewById<AppCompatTextView>(R.id.mechTotal).text = ""
                    }
                }
                // workDoneName is preferred; when it is null or empty the nested workDoneDetail
                // name is used, and an empty text when that is null too.
                if (model.workDoneName.isNullOrEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone).text = model.workDoneDetail?.name ?: ""
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone).text = model.workDoneName ?: ""
                }
                // Only isLabour equal to "0" gets the settings icon; any other value, null
                // included, gets the wrench.
                if (model.isLabour == "0") {
                    itemView.findViewById<AppCompatImageView>(R.id.serviceIcon).setImageResource(R.mipmap.settings)
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.serviceIcon).setImageResource(R.mipmap.wrench)
                }
                itemView.findViewById<ConstraintLayout>(R.id.mechWrapper).setOnClickListener(this)
            }
        }

        // This function gets called when a view is clicked
        override fun onClick(v: View?) {
            // The adapter's type string is sent instead of the row's model, so a listener that
            // needs the service reads it from dataList at this position.
            recyclerItemClickListener?.onRecyclerItemClicked(v, layoutPosition,type)
        }
    }

}
