package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.api.model.InventoryItemsModel

class ItemsViewAdapter(
    private var inventoryItemsModelList: List<InventoryItemsModel>,
    var adapterInfo: Int,
    var clickListener: View.OnClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // This function is responsible for creating the view holder and inflating the layout for each item in the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.items_row,parent,false)
        return MyViewHolder(view)
    }

    // This function is responsible for setting the data to the RecyclerView
    fun setList(list: List<InventoryItemsModel>){
        // Swaps the list reference and redraws every row. Later changes to the old list are not
        // shown.
        inventoryItemsModelList = list
        notifyDataSetChanged()
    }

    // This function is responsible for binding the data to the view holder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(inventoryItemsModelList[position],position)
    }

    // This function returns the number of items in the data list
    override fun getItemCount(): Int {
        return inventoryItemsModelList.size
    }

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(holder: InventoryItemsModel,position: Int) {
            view.findViewById<TextView>(R.id.title).text = holder.itemName
            // Both branches set the text and background colours, because a recycled row would
            // otherwise keep the previous item's colours.
            if (holder.isChecked) {
                view.findViewById<TextView>(R.id.title).setTextColor(view.context.resources.getColor(R.color.white))
                view.findViewById<TextView>(R.id.title).setBackgroundColor(view.context.resources.getColor(R.color.water_blue))
            } else {
                view.findViewById<TextView>(R.id.title).setTextColor(view.context.resources.getColor(R.color.black))
                view.findViewById<TextView>(R.id.title).setBackgroundColor(view.context.resources.getColor(R.color.soft_blue_light))
            }
            // The row position and adapterInfo travel as view tags, so one listener shared by
            // several lists can tell which list and row was tapped. The position is taken at bind
            // time, so it goes stale if rows move without a rebind.
            view.setOnClickListener {
                it.setTag(R.id.position, position)
                it.setTag(R.id.adapterInfo, adapterInfo)
                clickListener?.onClick(it)
            }
        }
    }

}
