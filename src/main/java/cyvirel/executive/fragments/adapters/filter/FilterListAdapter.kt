/*
 * Shows filter choices as checkbox rows, where each row's kind comes from the runtime type of its
 * entry in dataList. getItemViewType maps GarageDetails, CarTypeResponse and ClusterCR to their
 * constants and every other OrderLeadBaseModel to ORDER_STATUS_TYPE. onBindViewHolder then sends
 * the one shared holder class to the matching bind method. Each bind method writes the label, ties
 * the checkbox to the item's isCheck flag and looks up selectedMap, keyed by the item id as a
 * string. Checked state lives on the model objects, so it survives view recycling.
 */
package cyvirel.executive.fragments.adapters.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.utils.CommonUtils
import kotlinx.android.synthetic.main.item_list_filter.view.*

class FilterListAdapter(
    var dataList: List<OrderLeadBaseModel>, val listener: RecyclerItemClickListener?, var selectedMap: MutableMap<String, Boolean>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type codes from getItemViewType; all four use the same layout and holder class, and
    // only the bind call differs.
    companion object {
        const val GARAGE_FILTER_TYPE = 1
        const val CAR_FILTER_TYPE = 2
        const val ORDER_STATUS_TYPE = 3
        const val CLUSTER_CR_TYPE = 4
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_filter,
            parent,
            false)
        return FilterListItemViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // The else branch catches every entry that is not a garage, car type or cluster, so such
        // an entry is bound as an order status.
        return when (dataList[position]) {
            is GarageDetails -> {
                GARAGE_FILTER_TYPE
            }
            is CarTypeResponse -> {
                CAR_FILTER_TYPE
            }
            is ClusterCR -> {
                CLUSTER_CR_TYPE
            }
            else -> ORDER_STATUS_TYPE
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds, since onCreateViewHolder builds only FilterListItemViewHolder.
        when (holder.itemViewType) {
            GARAGE_FILTER_TYPE -> {
                (holder as FilterListItemViewHolder).filterGarageListBind()
            }
            CAR_FILTER_TYPE -> {
                (holder as FilterListItemViewHolder).filterCarListBind()
            }
            ORDER_STATUS_TYPE -> {
                (holder as FilterListItemViewHolder).filterStatusBind()
            }
            CLUSTER_CR_TYPE -> {
                (holder as FilterListItemViewHolder).filterCLusterCrListBind()
            }
        }

    }

    // Replaces the whole list and redraws every row; each row's check then comes from its new
    // item's isCheck or from selectedMap.
    fun updateList(newList: List<OrderLeadBaseModel>) {
        this.dataList = newList
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * ViewHolder
     */
    inner class FilterListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun filterGarageListBind() {
            // Reads by layoutPosition rather than the bound position; the let block runs only when
            // the cast gives a non-null GarageDetails.
            val garageDetails =
                CommonUtils.safeCastTo<GarageDetails>(dataList[layoutPosition])
            garageDetails?.let { listItem ->
                itemView.filter_garage_cb.text = listItem.name ?: ""
                // The listener is replaced before isChecked is set, so a recycled view does not
                // write this row's state into the item it showed before.
                itemView.filter_garage_cb.setOnCheckedChangeListener { _, isChecked ->
                    listItem.isCheck = isChecked
                }
                // With the listener already attached, turning the box on here also sets
                // listItem.isCheck to true when the box was unchecked, so the assignment below
                // keeps the preselected state. Example: id 7 in selectedMap with isCheck false
                // ends as a checked box with isCheck true.
                if (selectedMap != null && selectedMap!!.containsKey(
                        listItem.id.toString()
                    )) {

                    itemView.filter_garage_cb.isChecked = true

                }

                itemView.filter_garage_cb.isChecked = listItem.isCheck
            }

        }

        /**
         * Same steps as the garage bind, with the order status as the label.
         */
        fun filterStatusBind() {
            val garageDetails =
                CommonUtils.safeCastTo<OrderDetails>(dataList[layoutPosition])
            garageDetails?.let { listItem ->
                itemView.filter_garage_cb.text = listItem.status ?: ""
                itemView.filter_garage_cb.setOnCheckedChangeListener { _, isChecked ->
                    listItem.isCheck = isChecked
                }
                if (selectedMap != null && selectedMap!!.containsKey(
                        listItem.id.toString()
                    )) {

                    itemView.filter_garage_cb.isChecked = true

                }

                itemView.filter_garage_cb.isChecked = listItem.isCheck
            }

        }


        fun filterCarListBind() {
            val garageDetails =
                CommonUtils.safeCastTo<CarTypeResponse>(dataList[layoutPosition])
            // The label joins the brand, model and car type names through the set_filter_str
            // format string, using an empty string for any missing name.
            garageDetails?.let { listItem ->
                itemView.filter_garage_cb.text = itemView.context.getString(R.string.set_filter_str,
                    listItem.brand?.name ?: "",
                    listItem.model?.name ?: "",
                    listItem.carType?.name ?: ""
                )
                itemView.filter_garage_cb.setOnCheckedChangeListener { _, isChecked ->
                    listItem.isCheck = isChecked
                }

                if (selectedMap != null && selectedMap!!.containsKey(
                        listItem.id.toString()
                    )) {

                    itemView.filter_garage_cb.isChecked = true

                }
                itemView.filter_garage_cb.isChecked = listItem.isCheck

            }

        }

        /**
         * Same steps as the other binds; the label is the cluster name, with no null fallback.
         */
        fun filterCLusterCrListBind() {
            val clusterCr =
                CommonUtils.safeCastTo<ClusterCR>(dataList[layoutPosition])
            clusterCr?.let { listItem ->
                itemView.filter_garage_cb.text = listItem.name
                itemView.filter_garage_cb.setOnCheckedChangeListener { _, isChecked ->
                    listItem.isCheck = isChecked
                }
                if (selectedMap != null && selectedMap!!.containsKey(
                        listItem.id.toString()
                    )) {

                    itemView.filter_garage_cb.isChecked = true

                }
                itemView.filter_garage_cb.isChecked = listItem.isCheck
            }

        }
    }


}
