/*
 * Shows lead slot batches as cards, each with the batch name and its assigned, on-time and delayed
 * values from LeadSlotModel. The card at position 0 gets a highlighted style with only the
 * assigned value shown; every other card gets the standard white style. Tapping anywhere on a card
 * reports its layout position to the RecyclerItemClickListener. Colours and drawables come from a
 * context captured when holders are created, so bind relies on onCreateViewHolder having run
 * first.
 */
package cyvirel.executive.fragments.views.leadsection.leadslotsection

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

class LeadSlotAdapter(
    val dataList: List<LeadSlotModel>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned from the parent view in onCreateViewHolder and read in bind for ContextCompat
     * lookups; reading it before any holder exists throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder returns only DashBoardOrderViewHolder and
        // getItemViewType is not overridden.
        val mViewHolder = holder as DashBoardOrderViewHolder
        mViewHolder.bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return DashBoardOrderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_grid_lead_slot, parent, false)
        )
    }

    inner class DashBoardOrderViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        /**
         * The third argument is always null here, so a listener has to look the item up itself
         * from the position it receives.
         */
        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, null)
        }

        fun bind(item: LeadSlotModel) {
            // Unlike the time slot adapter, the whole card is the click target, so a tap anywhere
            // on it reaches onClick.
            itemView.apply {
                setOnClickListener(this@DashBoardOrderViewHolder)
            }
            // All four texts are read from the list at adapterPosition rather than from the item
            // argument.
            itemView.findViewById<TextView>(R.id.tvAssigned)
                .setText(dataList[adapterPosition].aSSIGNED)
            itemView.findViewById<TextView>(R.id.tvOnTime)
                .setText(dataList[adapterPosition].oNTIME)
            itemView.findViewById<TextView>(R.id.tvDelayed)
                .setText(dataList[adapterPosition].dELAYED)
            itemView.findViewById<TextView>(R.id.tvTimeTitle)
                .setText(dataList[adapterPosition].bATCH)

            // The first slot is highlighted and shows only its assigned count
            if (adapterPosition == 0) {
                // GONE rather than INVISIBLE, so these views take no layout space on the
                // highlighted card.
                itemView.findViewById<TextView>(R.id.tvOnTime).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvDelayed).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOnTimeTitle).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvDelayedTitle).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.clRootSlot).setBackgroundColor(
                    ContextCompat.getColor(context, R.color.azure_78)
                )
                itemView.findViewById<ImageView>(R.id.view).setBackground(
                    ContextCompat.getDrawable(context, R.drawable.dash_line_white)
                )
                itemView.findViewById<TextView>(R.id.tvAssignedTitle).setTextColor(
                    ContextCompat.getColor(context, R.color.white)
                )
                // Position 0 uses 14sp for the assigned title and value, against 12sp on every
                // other card.
                itemView.findViewById<TextView>(R.id.tvAssignedTitle).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 14f

                )
                itemView.findViewById<TextView>(R.id.tvAssigned).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 14f

                )
                // Clearing the title background drops the bg_light_blue shape the other cards use,
                // so the title sits directly on the azure card colour.
                itemView.findViewById<TextView>(R.id.tvAssignedTitle).setBackground(
                    null
                )
                itemView.findViewById<TextView>(R.id.tvAssigned).setTextColor(
                    ContextCompat.getColor(context, R.color.white)
                )
                itemView.findViewById<TextView>(R.id.tvTimeTitle).setTextColor(
                    ContextCompat.getColor(context, R.color.white)
                )
            } else {
                // Every property changed in the position-0 branch is set back here, because
                // RecyclerView recycles holders and a card once bound at position 0 would
                // otherwise keep the highlighted look elsewhere.
                itemView.findViewById<TextView>(R.id.tvOnTime).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvDelayed).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvOnTimeTitle).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvDelayedTitle).visibility = View.VISIBLE

                itemView.findViewById<ConstraintLayout>(R.id.clRootSlot).setBackgroundColor(
                    ContextCompat.getColor(context, R.color.white)
                )
                itemView.findViewById<ImageView>(R.id.view).setBackground(
                    ContextCompat.getDrawable(context, R.drawable.dash_line_grey)
                )
                itemView.findViewById<TextView>(R.id.tvAssignedTitle).setTextColor(
                    ContextCompat.getColor(context, R.color.cobalt)
                )
                itemView.findViewById<TextView>(R.id.tvAssignedTitle).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 12f

                )
                itemView.findViewById<TextView>(R.id.tvAssigned).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 12f
                )
                itemView.findViewById<TextView>(R.id.tvAssignedTitle).setBackground(
                    ContextCompat.getDrawable(context, R.drawable.bg_light_blue)
                )
                itemView.findViewById<TextView>(R.id.tvAssigned).setTextColor(
                    ContextCompat.getColor(context, R.color.cobalt)
                )
                itemView.findViewById<TextView>(R.id.tvTimeTitle).setTextColor(
                    ContextCompat.getColor(context, R.color.black)
                )
            }
        }
    }
}
