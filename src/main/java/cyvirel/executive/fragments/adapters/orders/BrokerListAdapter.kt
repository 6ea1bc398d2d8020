/*
 * Shows insurance brokers as a plain list of names using the item_user row layout. Each row's
 * click passes the tapped view, its layout position and the InsuranceBroker at that position to
 * the optional listener; when no listener is given, taps do nothing.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.InsuranceBroker

class BrokerListAdapter(
    val dataList: List<InsuranceBroker>,
    val recyclerItemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflatedView: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user, parent, false)
        return BrokerListItemViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderItem = holder as BrokerListItemViewHolder
        holderItem.bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class BrokerListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(data: InsuranceBroker) {
            itemView.findViewById<TextView>(R.id.title).text = data.name
            // The broker is looked up by layoutPosition at tap time, not captured from the bound
            // data, so it matches the row's position when tapped.
            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition, dataList[layoutPosition])
            }
        }
    }
}
