/*
 * Shows CarUser records in a RecyclerView, one row per user with name, mobile and email, and
 * passes row taps to an optional listener. The adapter keeps the list it is given by reference
 * rather than copying it. updateList replaces that list and redraws every row. Taps are resolved
 * against whichever list is held when the tap happens, not when the row was bound.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.CarUser

class CreateOrderUserListAdapter(
    var dataList: MutableList<CarUser>,
    var recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_car_user, parent, false)
        return RegNoViewHolder(view)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RegNoViewHolder).bind(dataList[position])
    }


    inner class RegNoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: CarUser) {

            itemView.findViewById<TextView>(R.id.carUserName).text = item.name
            itemView.findViewById<TextView>(R.id.carUserMobile).text = item.mobile
            itemView.findViewById<TextView>(R.id.carUserEmail).text = item.email

            // The listener is set again on every bind, so a recycled row always reports its
            // current data; when recyclerItemClickListener is null the tap is ignored.
            itemView.setOnClickListener {
                // layoutPosition is read at tap time, so after updateList the item comes from the
                // new list at that index.
                recyclerItemClickListener?.onRecyclerItemClicked(
                    it,
                    layoutPosition,
                    dataList[layoutPosition]
                )
            }
        }

    }

    fun updateList(newList: MutableList<CarUser>) {
        dataList = newList
        notifyDataSetChanged()
    }
}
