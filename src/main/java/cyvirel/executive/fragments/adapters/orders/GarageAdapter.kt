/*
 * Shows garage details in one of two row styles chosen by the isGarageList flag. One style is a
 * title-only row from item_user; the other is a row with name, code and location from item_garage.
 * The flag sets the same view type for every position: onCreateViewHolder picks the layout from
 * it, and onBindViewHolder picks the matching bind method. updateList replaces the backing list
 * and redraws every row.
 */
package cyvirel.executive.fragments.adapters.orders

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.GarageDetails

class GarageAdapter(
    var dataList: List<GarageDetails>,
    val activity: FragmentActivity?,
    val recyclerItemClickListener: RecyclerItemClickListener?,
    val isGarageList: Boolean?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{
        /**
         * These are the values getItemViewType returns and the create and bind steps compare
         * against.
         */
        const val GARAGE_DIALOGUE_TYPE = 0x01
        const val GARAGE_LIST_TYPE = 0x02

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == GARAGE_DIALOGUE_TYPE)
            GarageListItemViewHolder(inflater.inflate(R.layout.item_user, parent, false))
        else GarageListItemViewHolder(inflater.inflate(R.layout.item_garage, parent, false))


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == GARAGE_DIALOGUE_TYPE)
            (holder as GarageListItemViewHolder).bind(dataList[position])
        else (holder as GarageListItemViewHolder).bindGarageList(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null flag gives -1, which matches neither constant. Creation then falls to item_garage
        // and binding falls to bindGarageList.
        return if(isGarageList == null)
            -1
        else {
            if(isGarageList)
                GARAGE_LIST_TYPE
            else
                GARAGE_DIALOGUE_TYPE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newFleetDetails: List<GarageDetails>){
        dataList = newFleetDetails
        // No difference between the old and new lists is computed, so every visible row is
        // rebound.
        notifyDataSetChanged()
    }

    inner class GarageListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: GarageDetails) {
            itemView.findViewById<TextView>(R.id.title).text = item.name
            itemView.setOnClickListener {
                // dataList is read at click time, so after updateList the listener gets the item
                // from the current list at that position.
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition, dataList[layoutPosition])
            }
        }

        fun bindGarageList(item:GarageDetails){
            itemView.findViewById<AppCompatTextView>(R.id.garage_name).text = item.name
            itemView.findViewById<AppCompatTextView>(R.id.garageCode).text = item.garageCode
            itemView.findViewById<AppCompatTextView>(R.id.garageLocation).text = item.location
            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition, dataList[layoutPosition])
            }
        }
    }
}
