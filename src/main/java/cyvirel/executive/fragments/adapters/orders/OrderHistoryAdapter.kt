/*
 * Lists an order's status history as a timeline. Each row shows the status name, the crName value,
 * the remarks and the update time. A connector line is drawn below every row except the last. The
 * adapter keeps no state beyond the list it receives.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.models.orders.response.OrderHistoryModel
import cyvirel.executive.utils.CommonUtils
import kotlinx.android.synthetic.main.item_potential_escalation_status.view.*

class OrderHistoryAdapter(val dataList: List<OrderHistoryModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_potential_escalation_status, parent, false)
        return OrderHistoryViewholder(view)
    }

    override fun getItemCount(): Int = dataList.size

    // Every holder is created in onCreateViewHolder as an OrderHistoryViewholder, so this cast
    // holds.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderHistoryViewholder).bind(dataList[position])
    }

    inner class OrderHistoryViewholder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: OrderHistoryModel) {
            with(itemView) {
                tvStatusName.text = item.statusName
                tvElapsedDay.text = item.crName
                tvRemarks.text = item.remarks
                // The update time is passed through CommonUtils with a day-first, 12-hour pattern
                // that includes AM/PM.
                tvDate.text =
                    CommonUtils.getFormattedDateToServer("dd-MM-yyyy hh:mm a", item.updatedAt)

                // The connector line is hidden on the last entry
                if (adapterPosition == dataList.size - 1) {
                    view4.visibility = View.GONE
                } else {
                    // The line is set back to visible explicitly because a recycled view that was
                    // last before would otherwise keep it hidden.
                    view4.visibility = View.VISIBLE
                }
            }
        }
    }
}
