/*
 * Shows a list of insurance company addresses, one row per entry, each inflated from item_user
 * with only address1 in its title view. A tap on a row goes to the optional click listener with
 * the tapped view, its position and the matching address.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.InsuranceCompanyAddress

class CyviRelAddressListAdapter(val dataList: List<InsuranceCompanyAddress>, val recyclerItemClickListener: RecyclerItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CyvirelAddressListItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user, parent, false))

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CyvirelAddressListItemViewHolder).bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class CyvirelAddressListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: InsuranceCompanyAddress) {
            itemView.findViewById<TextView>(R.id.title).text = item.address1
            itemView.setOnClickListener {
                // The position is read when the tap happens rather than when the row is bound, so
                // the reported position and item follow the row's current place in the layout. A
                // null listener makes the tap do nothing.
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition, dataList[layoutPosition])
            }
        }
    }
}
