/*
 * Shows the services chosen for an order, each with an icon picked by isLabour, its name and the
 * work to be done. Taps on a row's cancel control go to the listener along with the row position
 * and this adapter's type string.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.SelectedServiceModel
import kotlinx.android.synthetic.main.item_service.view.*

class OrderServiceAdapter(val dataList: ArrayList<SelectedServiceModel>, val recyclerItemClickListener: RecyclerItemClickListener?, val type: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return OrderServiceItemViewHolder(
            inflater.inflate(
                R.layout.item_service, parent, false
            )
        )
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderServiceItemViewHolder).bind()
    }

    inner class OrderServiceItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            // The row is read by layoutPosition rather than by the position argument of
            // onBindViewHolder.
            val data = dataList[layoutPosition]
            // Only the exact string "0" gives the settings icon. Null or any other value gives the
            // wrench.
            if (data.isLabour == "0") {
                itemView.serviceIconJobCard.setImageResource(R.mipmap.settings)
            } else {
                itemView.serviceIconJobCard.setImageResource(R.mipmap.wrench)
            }
            itemView.serviceNameJobCard.text = data.serviceName ?: ""
            // An empty or null workDoneName falls back to the name inside workDoneDetail, which
            // may itself be null.
            if (data.workDoneName.isNullOrEmpty()) {
                itemView.workToBeDoneJobCard.text = data.workDoneDetail?.name
            } else {
                itemView.workToBeDoneJobCard.text = data.workDoneName
            }
            // The position is read when the tap happens, so it reflects where the row is at that
            // moment, not where it was at bind time.
            itemView.serviceCancelJobCard.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(
                    it, layoutPosition, type
                )
            }
        }
    }
}
