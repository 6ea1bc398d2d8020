/*
 * Lists Car registration numbers in a RecyclerView and reports the tapped Car to an optional
 * listener. Each row inflates item_registration_number and shows only registrationNo. The list is
 * held by reference. updateList replaces it and redraws every row.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.Car

class RegNoListAdapter(
    var dataList: MutableList<Car>,
    var recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_registration_number, parent, false)
        return RegNoViewHolder(view)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RegNoViewHolder).bind(dataList[position])
    }


    inner class RegNoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Car) {

            itemView.findViewById<TextView>(R.id.regNumberItem).text = item.registrationNo
            // The click handler is set again on each bind and reads layoutPosition when tapped, so
            // it returns the Car now shown at that row.
            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(
                    it,
                    layoutPosition,
                    dataList[layoutPosition]
                )
            }
        }

    }

    /**
     * notifyDataSetChanged rebinds all rows, with no per-item change events.
     */
    fun updateList(newList: MutableList<Car>) {
        dataList = newList
        notifyDataSetChanged()
    }
}
