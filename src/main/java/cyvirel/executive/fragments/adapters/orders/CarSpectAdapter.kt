/*
 * Shows a list of Spect entries as one text line per row, in the form name, a colon, then value.
 * onCreateViewHolder inflates item_car_spect and wraps it in a CarSpectViewHolder.
 * onBindViewHolder casts the holder back to that type and binds the entry at that position.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.models.orders.response.Spect

class CarSpectAdapter(var dataList: List<Spect>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_car_spect, parent, false)
        return CarSpectViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CarSpectViewHolder).bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class CarSpectViewHolder(view:View) :
        RecyclerView.ViewHolder(view){
        fun bind(item: Spect?) {
            // String templates turn a null name or value into the text null, so a missing field
            // shows as "null" rather than as an empty string.
            itemView.findViewById<TextView>(R.id.carSpecView).text =
                "${item?.name} : ${item?.value}"
        }
    }
}
