/*
 * Displays each Spect in dataList as one text row built from its name and value, and the rows have
 * no click handling.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.models.orders.response.Spect

class CarSpecsListAdapter(
    var dataList: List<Spect>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return  dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CarSpecsListViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_car_spect, parent, false)
        return CarSpecsListViewHolder(v)
    }

    inner class CarSpecsListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(item: Spect) {

            val specText=itemView.findViewById<TextView>(R.id.carSpecView)
            // A null value also lands in the else branch, because the safe call yields null and
            // null == true is false, so a value of "" or null both show the data_not_available
            // text in place of the value.
            if (item.value?.isNotEmpty() == true) {
                // Both branches fill the same car_attribute resource, with the name first and the
                // value second.
                specText.text = itemView.context.getString(R.string.car_attribute,
                    item.name,
                    item.value )
            }else{
                specText.text = itemView.context.getString(R.string.car_attribute,
                    item.name,
                    itemView.context.getString(R.string.data_not_available) )
            }
        }

    }
}
