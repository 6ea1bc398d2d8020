/*
 * Shows garages as filter rows, each with a name and a checked or empty check-box icon. It uses
 * the same row layout as the status filter. Each row tap goes to a required listener with the
 * row's layout position and the tag "garage". The icon reflects each GarageDetails' isChecked flag
 * as it stands at bind time. A change made by the listener shows only after the row is bound
 * again.
 */
package cyvirel.executive.fragments.adapters.escalation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.GarageDetails

/**
 * The listener is non-null here, unlike the status filter's, so every row tap always reaches it.
 */
class GarageFilterItemAdapter(var dataList : List<GarageDetails>, var recyclerItemClickListener: RecyclerItemClickListener):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterItemViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_escalation_list_filter, parent, false)
        return FilterItemViewHolder(view)
    }

    inner class FilterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(){
            // Reads the item by layoutPosition rather than the position argument onBindViewHolder
            // receives.
            val filterItem = dataList[layoutPosition]

            // The string template turns a null garage name into the text "null".
            itemView.findViewById<AppCompatTextView>(R.id.filterName).text = "${filterItem.name}"
            if (filterItem.isChecked){
                itemView.findViewById<AppCompatImageView>(R.id.filterCheckBox).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_check_box_black_24dp))
            }else{
                itemView.findViewById<AppCompatImageView>(R.id.filterCheckBox).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp))
            }

            itemView.findViewById<ConstraintLayout>(R.id.filter_root_item).setOnClickListener {
                // The "garage" tag lets a listener that also serves the status filter tell the two
                // lists apart. The position is read at tap time.
                recyclerItemClickListener.onRecyclerItemClicked(it,layoutPosition,"garage")
            }
        }
    }
}
