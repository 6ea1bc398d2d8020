/*
 * Shows a mixed list of EscalationBaseModel entries and picks a layout for each entry from its
 * runtime class. getItemViewType maps EscalationModel to the full escalation card, StatusObj to a
 * status row, and anything else to the detail-history layout. onCreateViewHolder inflates the
 * matching layout but wraps every one in the same EscalationViewHolder, and onBindViewHolder
 * chooses the bind method from the holder's view type. Both bind methods forward clicks to the
 * optional listener with the row's layout position.
 */
package cyvirel.executive.fragments.adapters.escalation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.escalation.EscalationBaseModel
import cyvirel.executive.models.escalation.EscalationModel

class EscalationAdapter(
    val dataList: List<EscalationBaseModel>?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val ESCALATION_TYPE = 1
        const val ESCALATION_STATUS_TYPE = 2
        const val ESCALATION_DETAIL_TYPE = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ESCALATION_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_escalation_list, parent, false)
                EscalationViewHolder(view)
            }
            ESCALATION_STATUS_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_escalation_status, parent, false)
                EscalationViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_escalation_detail_history, parent, false)
                EscalationViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        // dataList is nullable in the constructor but must be non-null once the RecyclerView asks
        // for the count, because !! throws otherwise.
        return dataList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch uses holder.itemViewType, which getItemViewType set for this position, so the
        // casts to EscalationModel and StatusObj match the entry's actual class.
        when(holder.itemViewType){
            ESCALATION_TYPE -> (holder as EscalationViewHolder).bind(dataList?.get(position) as EscalationModel)

            ESCALATION_STATUS_TYPE -> (holder as EscalationViewHolder).bindEscalationStatus(dataList?.get(position) as StatusObj)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a StatusObj at position 3 returns ESCALATION_STATUS_TYPE (2), so that row is
        // inflated from item_escalation_status and bound with bindEscalationStatus.
        return when (dataList?.get(position)) {
            is EscalationModel -> ESCALATION_TYPE
            is StatusObj -> ESCALATION_STATUS_TYPE
            else -> ESCALATION_DETAIL_TYPE
        }
    }

    inner class EscalationViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind(item: EscalationModel) {
            itemView.findViewById<AppCompatTextView>(R.id.escalationId).text = item.escalationObj?.escalationId
            itemView.findViewById<AppCompatTextView>(R.id.orderStatus).text = item.statusObj?.status
            itemView.findViewById<AppCompatTextView>(R.id.createdAt).text = item.createdAt
            itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text = item.updatedAt
            // The brand and model names are joined with a space, and each falls back to an empty
            // string, so a car with no model shows the brand followed by a trailing space.
            itemView.findViewById<AppCompatTextView>(R.id.carBrand).text = "${item.carObj?.carTypeObj?.brand?.name ?: ""} ${item.carObj?.carTypeObj?.model?.name
                ?: ""}"
            itemView.findViewById<TextView>(R.id.edtRegNo).text = item.carObj?.registrationNo ?: ""
            itemView.findViewById<AppCompatTextView>(R.id.garageName).text = item.garageObj?.name ?: ""
            // Unlike the fields above, crName, customer name and orderId have no fallback, and
            // setText with null leaves the view empty.
            itemView.findViewById<AppCompatTextView>(R.id.crName).text = item.crObj?.name
            itemView.findViewById<AppCompatTextView>(R.id.tvCustomerName).text = item.name
            itemView.findViewById<TextView>(R.id.orderId).text = item.orderId

            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
            }
        }

        fun bindEscalationStatus(item: StatusObj) {
            itemView.findViewById<AppCompatTextView>(R.id.title).text = item.name
            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
            }
        }
    }
}
