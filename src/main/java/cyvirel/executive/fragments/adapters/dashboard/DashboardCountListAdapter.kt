/*
 * Shows a list of DashboardCountModel entries as cards, each with its count and name, coloured by
 * whether the count is zero. onCreateViewHolder inflates item_dashboard, and onBindViewHolder
 * hands the entry at that position to DashboardViewHolder.bind, which sets the text, the colours
 * and the click handler. Clicks go to the optional listener together with the adapter's type
 * string, so one listener can tell which dashboard list was tapped.
 */
package cyvirel.executive.fragments.adapters.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.DashboardCountModel

/**
 * type is passed unchanged to every click callback. activity supplies the resources for the
 * colours and must be non-null by the time any row binds, because bind dereferences it with !! and
 * throws otherwise.
 */
class DashboardCountListAdapter(
    val dataList: List<DashboardCountModel>,
    val recyclerItemClickListener: RecyclerItemClickListener?,
    val type: String,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates DashboardViewHolder.
        val viewholder = holder as DashboardViewHolder
        viewholder.bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard, parent, false)
        return DashboardViewHolder(view)
    }

    inner class DashboardViewHolder(view: View) : RecyclerView.ViewHolder(view){
        fun bind(item: DashboardCountModel) {
            // count is turned into a string first, since passing a plain Int to setText would be
            // read as a string resource id.
            itemView.findViewById<TextView>(R.id.count).text = item.count.toString()
            itemView.findViewById<TextView>(R.id.countTypeName).text = item.name.toString()
            // A zero count is greyed out and not clickable
            if (item.count == 0) {
                itemView.findViewById<CardView>(R.id.dashBoardCountRootItem).setCardBackgroundColor(
                    activity!!.resources.getColor(R.color.grey200)
                )
                itemView.findViewById<TextView>(R.id.countTypeName).setTextColor(activity.resources.getColor(R.color.blacktextA4))
                itemView.findViewById<TextView>(R.id.count).setTextColor(activity.resources.getColor(R.color.blacktextA4))
            } else {
                itemView.findViewById<TextView>(R.id.countTypeName).setTextColor(activity?.resources!!.getColor(R.color.blacktextA11))
                itemView.findViewById<TextView>(R.id.count).setTextColor(activity.resources.getColor(R.color.blacktextA11))
                // layoutPosition is read when the click happens, not captured at bind time, so it
                // reflects the row's current place in the layout.
                itemView.setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(
                        it,
                        layoutPosition,
                        type
                    )
                }
                itemView.findViewById<CardView>(R.id.dashBoardCountRootItem).setCardBackgroundColor(
                    activity?.resources!!.getColor(R.color.white)
                )
            }
        }
    }
}
