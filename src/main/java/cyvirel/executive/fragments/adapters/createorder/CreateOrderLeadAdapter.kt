/*
 * Lists a mixed sequence of orders and leads in one RecyclerView and picks a row layout for each
 * element: Order elements get the order layout and all others get the lead layout. getItemViewType
 * decides the type, onCreateViewHolder inflates the matching layout into the same holder class,
 * and onBindViewHolder routes to bindOrder or bindLead by that type. workInProgress is fixed at
 * construction and selects which date an order row shows. Row clicks report the view, position and
 * current list element to the optional listener.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.Lead
import cyvirel.executive.models.createorder.Order
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.utils.DateUtil

class CreateOrderLeadAdapter(
    var dataList: List<OrderLeadBaseModel>,
    var recyclerItemClickListener: RecyclerItemClickListener?,
    val workInProgress: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both branches build an OrderViewHolder and only the inflated layout differs, so the bind
        // method chosen later must match that layout.
        return when (viewType) {
            ORDER_TYPE -> {
                val v = inflater.inflate(R.layout.item_order, parent, false)
                OrderViewHolder(v)
            }
            else -> {
                val v = inflater.inflate(R.layout.item_lead, parent, false)
                OrderViewHolder(v)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any element that is not an Order is treated as a lead, so every such element must be a
        // Lead for the cast in onBindViewHolder to succeed.
        return if (dataList[position] is Order)
            ORDER_TYPE
        else
            LEAD_TYPE
    }

    fun updateList(newList: List<OrderLeadBaseModel>) {
        dataList = newList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ORDER_TYPE -> (holder as OrderViewHolder).bindOrder(dataList[position] as Order)
            LEAD_TYPE -> (holder as OrderViewHolder).bindLead(dataList[position] as Lead)
        }
    }

    companion object {
        const val ORDER_TYPE = 1
        const val LEAD_TYPE = 2
    }

    inner class OrderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bindOrder(item: Order) {
            // Brand and model are joined by a space even when either is missing, so a car with no
            // model shows the brand followed by a trailing space.
            itemView.findViewById<AppCompatTextView>(R.id.carBrand).text =
                (item.carObj?.carTypeObj?.brand?.name ?: "") + " " + (item.carObj?.carTypeObj?.model?.name
                    ?: "")

            itemView.findViewById<AppCompatTextView>(R.id.orderStatus).text =
                (item.statusObj?.status ?: "")

            itemView.findViewById<AppCompatTextView>(R.id.orderId).text = (item.orderId ?: "")

            itemView.findViewById<AppCompatTextView>(R.id.regNumber).text =
                item.carObj?.run {
                    if (registrationNo.isNullOrEmpty()) {
                        if (item.isSubscription == 1) "Subscription" else ""
                    } else this.registrationNo
                }


            itemView.findViewById<AppCompatTextView>(R.id.garageName).text =
                (item.garageObj?.name ?: "")

            // A workInProgress of 1 shows the formatted estimated delivery date, and 0 shows the
            // formatted update date. Any other value, such as 2, always leaves the date blank
            // through the second branch.
            if(workInProgress==1){
                if(!item.estimatedDelivery.isNullOrEmpty()){
                    val entryNoSlots = DateUtil.getFormattedDateUtcToGmt(
                        "yyyy-MM-dd'T'HH:mm:ss'Z'",
                        "EEE, dd MMM yy",
                        item.estimatedDelivery
                    )
                    itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text =entryNoSlots
                }else{
                    itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text =""

                }
            }else if(item.updatedAt.isNullOrEmpty() || workInProgress!=0){
                itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text =""

            }else{
                val entryNoSlots = DateUtil.getFormattedDateUtcToGmt(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "EEE, dd MMM yy",
                    item.updatedAt
                )
                itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text =entryNoSlots

            }

            // The order passed to the listener is read by layoutPosition at tap time, so it
            // follows the list installed by updateList.
            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition, dataList[layoutPosition])
            }

        }

        fun bindLead(item: Lead) {

            itemView.findViewById<TextView>(R.id.name).text = item.name ?: ""

            itemView.findViewById<TextView>(R.id.status).text =  item.statusObj?.statusName ?: ""

            itemView.findViewById<TextView>(R.id.mobileNo).text = item.mobile ?: ""

            itemView.findViewById<TextView>(R.id.assignToCall).text =
                item.assignToCallObj?.name ?: ""

            itemView.findViewById<TextView>(R.id.location).text = item.location ?: ""
            itemView.findViewById<TextView>(R.id.leadId).text = item.leadId ?: ""

            itemView.findViewById<TextView>(R.id.carName).text =
                (item.carTypeObj?.brand?.name ?: "") + " " + (item.carTypeObj?.model?.name
                    ?: "") + " " + (item.carTypeObj?.type?.name ?: "")

            // When there is a pickup date, the date and time are joined by a space to match the
            // "yyyy-MM-dd HH:mm" input pattern before being reformatted for display.
            if (item.pickUpDate != null) {
                val entryNoSlots = DateUtil.getFormattedDateUtcToGmt("yyyy-MM-dd HH:mm",
                    "dd MMM yyyy hh:mm a",
                    item.pickUpDate + " " + item.pickUpTime)

                 // The label is only written when statusObj is present. A statusId of 1000 gets
                 // the "WalkIn:" prefix and every other id gets "Pick:".
                 item.statusObj?.let {
                     val stringBuffer = StringBuffer()
                     if (it.statusId == 1000) {
                         stringBuffer.append("WalkIn:")
                     } else {
                         stringBuffer.append("Pick:")
                     }
                     stringBuffer.append(entryNoSlots)

                     itemView.findViewById<AppCompatTextView>(R.id.updatedAtLead).text = stringBuffer.toString()
                 }
            }else{

                // Without a pickup date, the update timestamp is shown instead with the prefix
                // "Updated:", and a null updatedAt is passed on as an empty string.
                val entryNoSlots = DateUtil.getFormattedDateUtcToGmt("yyyy-MM-dd'T'HH:mm:ss'Z'",
                        "dd MMM, hh:mm a",item.updatedAt?:"")
                itemView.findViewById<AppCompatTextView>(R.id.updatedAtLead).text = "Updated:".plus(entryNoSlots)
            }


            // As with order rows, the lead handed to the listener is looked up by layoutPosition
            // at tap time.
            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(
                    it,
                    layoutPosition,
                    dataList[layoutPosition]
                )
            }
        }

    }
}
