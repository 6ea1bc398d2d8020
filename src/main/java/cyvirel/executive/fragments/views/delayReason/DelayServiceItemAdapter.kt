/*
 * Shows a list of PackageItems as rows in a RecyclerView, one item_delay_service row per entry,
 * filled with the service name, work-done name and price. onCreateViewHolder inflates a row and
 * onBindViewHolder passes it to bind, which looks up its own entry.
 */
package cyvirel.executive.fragments.views.delayReason

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R

class DelayServiceItemAdapter(val dataList: List<PackageItems>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class OrderEstimateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind() {

            // bind takes no position argument and indexes dataList by the holder's
            // adapterPosition, so the holder at position 2 shows dataList[2].
            itemView.findViewById<TextView>(R.id.tvPartsName).text = dataList[adapterPosition].serviceName
            itemView.findViewById<TextView>(R.id.tvPartsType).text = dataList[adapterPosition].workDoneDetail.name
            itemView.findViewById<TextView>(R.id.tvPartMoney).text = dataList[adapterPosition].price
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the row's layout params come from it.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_delay_service, parent, false)
        return OrderEstimateViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates OrderEstimateViewHolder.
        val orderEstimateHolder = holder as OrderEstimateViewHolder
        orderEstimateHolder.bind()
    }
}
