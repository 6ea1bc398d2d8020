/*
 * Lists time slots as tappable labels, each showing a LeadSlotModel's bATCH text and styled by its
 * isSelected flag: white text on a dark background when selected, black on grey otherwise. Taps go
 * to the RecyclerItemClickListener with the row's layout position. The adapter never changes
 * isSelected itself, so the caller has to update the list and notify the adapter before a slot's
 * style changes.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.fragments.views.leadsection.leadslotsection.LeadSlotModel
import cyvirel.executive.interfaces.RecyclerItemClickListener

class LeadTimeSlotAdapter(
    val dataList: ArrayList<LeadSlotModel>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var context: Context
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only builds DashBoardOrderViewHolder and there
        // are no other view types.
        val mViewHolder = holder as DashBoardOrderViewHolder
        mViewHolder.bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Captured here for the colour lookups in bind, which RecyclerView calls only after a
        // holder has been created.
        context = parent.context
        return DashBoardOrderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_time_slot, parent, false)
        )
    }

    inner class DashBoardOrderViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, null)
        }

        fun bind(item: LeadSlotModel) {
            // Only the slot label gets the listener, so taps elsewhere in the row are not
            // reported.
            itemView.findViewById<TextView>(R.id.tvTimeSLot).apply {
                setOnClickListener(this@DashBoardOrderViewHolder)
            }
            val selection = dataList[adapterPosition].isSelected
            itemView.findViewById<TextView>(R.id.tvTimeSLot)
                .setText(dataList[adapterPosition].bATCH)
            // Both branches set colour and background, since a recycled holder keeps whatever
            // style the previous item left on it.
            if (selection) {
                itemView.findViewById<TextView>(R.id.tvTimeSLot)
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                itemView.findViewById<TextView>(R.id.tvTimeSLot)
                    .setBackgroundResource(R.drawable.bg_rectangle_grey_internal_black)
            } else {
                itemView.findViewById<TextView>(R.id.tvTimeSLot)
                    .setTextColor(ContextCompat.getColor(context, R.color.black))
                itemView.findViewById<TextView>(R.id.tvTimeSLot)
                    .setBackgroundResource(R.drawable.bg_rectangle_grey_intenal_grey)
            }
        }
    }
}
