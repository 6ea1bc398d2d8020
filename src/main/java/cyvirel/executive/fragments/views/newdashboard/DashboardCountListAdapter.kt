/*
 * Lists AllBucket groups, each shown as a title above a nested grid of tiles bound by
 * DashBoardOrderViewAdapter. Each bind builds a new inner adapter and GridLayoutManager and passes
 * this row's adapterPosition as the parent position, so taps on inner tiles can be traced back to
 * their group. A tap on the outer row goes to the same listener but carries only the type string.
 */
package cyvirel.executive.fragments.views.newdashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.AllBucket

class DashboardCountListAdapter(
    val crType: String,
    val dataList: List<AllBucket>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val type: String,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context? = null
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as DashBoardOrderViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        return DashBoardOrderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.row_dashboard_internal_recycler_view,
                    parent,
                    false
                )
        )
    }

    inner class DashBoardOrderViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind(item: AllBucket) {

            itemView.setOnClickListener(this)

            // A group with null or empty data hides both the title and the grid, so the row takes
            // no space; the title text is written only when it is shown.
            if (!item.data.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.title).text = item.title
                itemView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                itemView.findViewById<RecyclerView>(R.id.rv_dash_board).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.title).visibility = View.GONE
                itemView.findViewById<RecyclerView>(R.id.rv_dash_board).visibility = View.GONE
            }




            // Created again on every bind, so a recycled row shows the new group's tiles;
            // adapterPosition here becomes the inner adapter's parentPosition.
            val dataAdapter = DashBoardOrderViewAdapter(
                adapterPosition,
                crType,
                item.data,
                recyclerItemClickListener,
                type,
                activity
            )

            // Column count follows the tile count, capped at three: one tile spans the row, two
            // split it, and zero or three or more use three columns, so five tiles lay out as a
            // row of three and then a row of two.
            val dynamicColum: Int = when (item.data.size) {
                1 -> {
                    1
                }
                2 -> {
                    2
                }
                else -> {
                    3
                }
            }

            val layoutManager = GridLayoutManager(activity, dynamicColum)


            itemView.findViewById<RecyclerView>(R.id.rv_dash_board).apply {
                this.layoutManager = layoutManager
                this.adapter = dataAdapter
            }
        }

        override fun onClick(v: View?) {
            // Sends the plain type string, while inner tiles send a HomeDashBoardClick, so the
            // listener receives a different payload depending on which view was tapped.
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, type)
        }
    }
}
