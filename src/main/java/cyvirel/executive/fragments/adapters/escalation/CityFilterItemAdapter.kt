/*
 * Lists CityDetails entries as filter rows, each with its name and a filled or empty checkbox icon
 * taken from the model's isChecked flag. The adapter only reflects that flag. A click on a row's
 * root layout goes to the listener with the tag "city" and the row position, and any change of
 * selection is left to the caller, which can swap in a new dataList because it is a var.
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
import cyvirel.executive.models.login.response.CityDetails

class CityFilterItemAdapter (
    var dataList: List<CityDetails>,
    var recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FilterItemViewHolder
        viewHolder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_escalation_list_filter,parent, false)
        return FilterItemViewHolder(view)
    }

    inner class FilterItemViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind() {
            // The row is read from dataList by the holder's own layoutPosition, which is why bind
            // takes no argument and ignores the position passed to onBindViewHolder.
            val model = dataList[layoutPosition]
            itemView.findViewById<AppCompatTextView>(R.id.filterName).text = model.name.toString()
            // Both branches set the icon, so a recycled row never keeps the previous city's
            // checkbox state.
            if(model.isChecked){
                itemView.findViewById<AppCompatImageView>(R.id.filterCheckBox).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_check_box_black_24dp))
            }
            else{
                itemView.findViewById<AppCompatImageView>(R.id.filterCheckBox).setImageDrawable(itemView.context.getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp))
            }
            itemView.findViewById<ConstraintLayout>(R.id.filter_root_item).setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition, "city")
            }
        }
    }
}
