/*
 * Shows each string of an array as a row title in the item_user layout and reports the tapped
 * string, with its view and position, to an optional listener.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

class TimeListAdapter(
    var itemList: Array<String>,
    val tag: String?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_user, parent, false)
        return TimeListItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TimeListItemViewHolder).bind(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class TimeListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: String) {
            itemView.findViewById<TextView>(R.id.title).text = item
            // The position is read when the tap happens, so the string sent is whatever itemList
            // holds at that row then, even if itemList was replaced after binding.
            itemView.setOnClickListener { view ->
                recyclerItemClickListener?.onRecyclerItemClicked(
                    view,
                    layoutPosition,
                    itemList[layoutPosition]
                )
            }
        }

    }
}
