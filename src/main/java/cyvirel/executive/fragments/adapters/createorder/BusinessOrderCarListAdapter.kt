/*
 * Shows a list of cars as single-line rows, one per element of dataList, with each row's heading
 * set to the car's registration number. Tapping a row passes the view, its position and the car to
 * the optional click listener. updateList replaces the whole list and redraws every row.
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

class BusinessOrderCarListAdapter(
    var dataList: List<Car>,
    val itemClickListener : RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return  dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CarListViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_common_filter, parent, false)
        return CarListViewHolder(v)
    }

    fun updateList(newList: ArrayList<Car>) {
        dataList = newList
        notifyDataSetChanged()
    }

    inner class CarListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(item: Car) {

            // The shared row layout has a subheading that this list never uses, so it is hidden on
            // every bind.
            itemView.findViewById<TextView>(R.id.itemSubHeading).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.itemHeading).text = item.registrationNo

            itemView.setOnClickListener {
                // The car is looked up by layoutPosition when the row is tapped, so it reflects
                // the list after any updateList call rather than the car bound earlier.
                itemClickListener?.onRecyclerItemClicked(it, layoutPosition, dataList[layoutPosition])
            }
        }
    }
}
