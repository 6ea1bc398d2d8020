/*
 * Shows a list of GarageDetails as rows that each display a garage name. Taps are reported to the
 * optional listener with the row's adapter position. Each view holder binds one item and acts as
 * the click handler for its name view. The listener receives no item, so callers look up dataList
 * by position.
 */
package cyvirel.executive.fragments.views.raiserecon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.GarageDetails

class GarageListAdapter(
    var dataList: List<GarageDetails>,
    val itemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned from the parent in each onCreateViewHolder, so reading it before the first holder
     * exists throws.
     */
    lateinit var context: Context
    override fun getItemCount(): Int {
       return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as GarageList
        vh.bind(dataList[position])
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_garage_search_row, parent, false)
        return GarageList(view)
    }

    inner class GarageList(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind(item: GarageDetails) {
            itemView.findViewById<TextView>(R.id.tvGarageName).text = item.name
            itemView.findViewById<TextView>(R.id.tvGarageName).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // If the row is being removed, adapterPosition can be -1. When the listener is null,
            // nothing happens.
            itemClickListener?.onRecyclerItemClicked(v, adapterPosition, null)
        }

    }

}
