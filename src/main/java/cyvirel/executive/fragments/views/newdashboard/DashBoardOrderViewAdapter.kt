/*
 * Renders one bucket's DataX entries as dashboard tiles, each showing a count and a trimmed name
 * whose border and text colours depend on the entry's countType. DashboardCountListAdapter builds
 * one instance per outer row and passes that row's position in. A tap on a tile bundles the outer
 * and inner positions with the type string into a HomeDashBoardClick for the shared
 * RecyclerItemClickListener. Every bind sets the background and both text colours in whichever
 * branch runs, so a recycled view never keeps the previous tile's style.
 */
package cyvirel.executive.fragments.views.newdashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.DataX

/**
 * parentPosition plays no part in binding; it is only copied into each HomeDashBoardClick so the
 * listener knows which outer row the tile belongs to.
 */
class DashBoardOrderViewAdapter(
    val parentPosition: Int,
    val crType: String,
    val dataList: List<DataX>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val type: String,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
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
                .inflate(R.layout.row_dashboard_order_view, parent, false)
        )
    }

    /**
     * countType values that select a special style in bind; any other value falls to the
     * black-text default.
     */
    companion object {
        const val DELAYED_DELIVERY = 33
        const val CONFIRMED_PICKUP = 22
        const val Estimate_Not_Sent = 5
        const val OPEN_CHAT = 1700
    }


    inner class DashBoardOrderViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind(item: DataX) {

            itemView.setOnClickListener(this)
            when (item.countType) {
                // Keeps the default border drawable but turns the count and name red.
                Estimate_Not_Sent -> {
                    itemView.findViewById<ConstraintLayout>(R.id.rootDashboard)
                        .setBackgroundResource(R.drawable.row_dashboard_border)

                    itemView.findViewById<TextView>(R.id.tvCount)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorRed))

                    itemView.findViewById<TextView>(R.id.tvOrderName).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorRed
                        )
                    )
                }

                // Both countType values share one style: a red-stroke border with tomato text.
                CONFIRMED_PICKUP, DELAYED_DELIVERY -> {
                    itemView.findViewById<ConstraintLayout>(R.id.rootDashboard)
                        .setBackgroundResource(R.drawable.row_dashboard_border_red_stroke)

                    itemView.findViewById<TextView>(R.id.tvCount)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.tomato))

                    itemView.findViewById<TextView>(R.id.tvOrderName).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.tomato
                        )
                    )
                }

                // Filled red background, so the text switches to white to stay readable.
                OPEN_CHAT -> {
                    itemView.findViewById<ConstraintLayout>(R.id.rootDashboard)
                        .setBackgroundResource(R.drawable.row_dashboard_red)

                    itemView.findViewById<TextView>(R.id.tvCount)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.white))

                    itemView.findViewById<TextView>(R.id.tvOrderName).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                }

                else -> {
                    // Sets all three properties explicitly, because a recycled holder may still
                    // carry the colours of a special countType.
                    itemView.findViewById<ConstraintLayout>(R.id.rootDashboard)
                        .setBackgroundResource(R.drawable.row_dashboard_border)

                    itemView.findViewById<TextView>(R.id.tvCount)
                        .setTextColor(ContextCompat.getColor(itemView.context, R.color.black))

                    itemView.findViewById<TextView>(R.id.tvOrderName).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.black
                        )
                    )
                }
            }

            // Concatenation turns count into a String, so setText shows it as text; setText with a
            // bare Int would instead look up a string resource.
            itemView.findViewById<TextView>(R.id.tvCount).text = "" + item.count
            itemView.findViewById<TextView>(R.id.tvOrderName).text = item.name.trim()
        }

        override fun onClick(v: View?) {
            // adapterPosition is the tile's index inside this bucket, for example the third tile
            // of the second bucket gives (1, 2, type); it is RecyclerView.NO_POSITION (-1) while
            // the item is being removed.
            val click = HomeDashBoardClick(
                parentPosition,
                adapterPosition,
                type
            )
            // The listener gets the tapped view, the layout position and the click bundle, which
            // is what tells tiles in different buckets apart.
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, click)
        }
    }
}
