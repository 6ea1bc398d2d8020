/*
 * Shows an order's estimate lines as rows: the service name, a checkbox state, price, quantity and
 * total to two decimals, the work to be done and an icon picked by isLabour. Both cancel controls,
 * the garage section and the expand arrow are hidden on every bind. A tap on a row's wrapper goes
 * to the listener with the row position and the type string.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.SelectedServiceModel
import kotlinx.android.synthetic.main.item_order_estimate.view.*

import java.text.DecimalFormat

class OrderSurveyorAdapter(
    val dataList: List<SelectedServiceModel>,
    val recyclerItemClickListener: RecyclerItemClickListener?,
    val type: String,
    var isGarageCheck: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private var isCheckBox = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return OrderEstimateViewHolder(
            inflater.inflate(
                R.layout.item_order_estimate, parent, false
            )
        )
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderEstimateViewHolder).bind()
    }

    inner class OrderEstimateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each holder keeps its own formatter. The "0.00" pattern turns 12.5 into "12.50", and a
         * null amount, read as 0.0, into "0.00".
         */
        val precision = DecimalFormat("0.00")
        fun bind() {
            val data = dataList[layoutPosition]
            data?.let { model ->
                itemView.serviceCancel.visibility = View.GONE
                itemView.serviceCancelGar.visibility = View.GONE
                itemView.mechServiceName.text = model.serviceName ?: ""
                // The box is checked unless isChecked is exactly "0", so a null value shows as
                // checked.
                itemView.serviceCheckBox.isChecked = model.isChecked != "0"
                itemView.mechPrice.text =
                    itemView.context?.getString(
                        R.string.estimate_price,
                        precision!!.format(model.price?.toDouble() ?: 0.0)
                    )
                itemView.mechQuantity.text =
                    itemView.context?.getString(
                        R.string.estimate_qty,
                        precision!!.format(model.quantity?.toDouble() ?: 0.0)
                    )
                itemView.mechTotal.text =
                    itemView.context?.getString(
                        R.string.estimate_total,
                        precision!!.format(model.total?.toDouble() ?: 0.0)
                    )

                // The garage section and its expand arrow are hidden each time a row is bound,
                // whatever isGarageCheck holds.
                itemView.garageWrapper.visibility = View.GONE
                itemView.expandArrow.visibility = View.GONE
                // This is the same fallback as the service list: a blank workDoneName uses
                // workDoneDetail's name, or an empty string if that is null.
                if (model.workDoneName.isNullOrEmpty()) {
                    itemView.mechWorkToBeDone.text = model.workDoneDetail?.name ?: ""
                } else {
                    itemView.mechWorkToBeDone.text = model.workDoneName ?: ""
                }
                if (model.isLabour == "0") {
                    itemView.serviceIcon.setImageResource(R.mipmap.settings)
                } else {
                    itemView.serviceIcon.setImageResource(R.mipmap.wrench)
                }
                // Taps anywhere on the wrapper reach the listener, and the position is read at tap
                // time.
                itemView.mechWrapper.setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(
                        it, layoutPosition, type
                    )
                }

            }
        }
    }
}
