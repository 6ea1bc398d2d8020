/*
 * Shows the status steps of one escalation as a timeline, one row per PotentialEscStatusModel.
 * Each row's marker and connector colours come from the model's color code. The holder reads its
 * model from the shared dataList by adapterPosition, so rows show whatever the owning fragment has
 * put in that list before it notifies.
 */
package cyvirel.executive.fragments.views.potentialescalationdetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.item_potential_escalation_status.view.*

class PotentialEscDetailAdapter(val dataList: List<PotentialEscStatusModel>, var recyclerItemClickListener: RecyclerItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Set in onCreateViewHolder from the parent. RecyclerView creates a holder before it binds
    // one, so bindOrder can read drawables and colours through this.
    lateinit var context: Context

    // Codes matched against PotentialEscStatusModel.color. Earlier steps get a red outline marker,
    // the current step a filled red marker, and later steps a black outline with a grey connector.
    companion object{
        const val BEFORE = 0
        const val CURRENT = 1
        const val FUTURE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return PotentialViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_potential_escalation_status, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       (holder as PotentialViewHolder).bindOrder()
    }

    inner class PotentialViewHolder(view: View): RecyclerView.ViewHolder(view){
        fun bindOrder(){
            // Uses adapterPosition rather than the position passed to onBindViewHolder, so the row
            // reads the model at its current place in the adapter.
            val statusModel = dataList[adapterPosition]
            itemView.tvStatusName.text = statusModel.keyName
            // A null date hides the date view entirely instead of showing empty text.
            if(statusModel.date != null){
                itemView.tvDate.text = statusModel.date
                itemView.tvDate.visibility = View.VISIBLE
            }else{
                itemView.tvDate.visibility = View.GONE
            }
            when(statusModel.color){
                BEFORE -> {
                    itemView.ivOnline.setImageDrawable(context.getDrawable(R.drawable.circle_bg_outline_red))
                    itemView.view4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed))
                }
                CURRENT -> {
                    itemView.ivOnline.setImageDrawable(context.getDrawable(R.drawable.circle_bg_red))
                    itemView.view4.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed))
                }
                FUTURE -> {
                    itemView.ivOnline.setImageDrawable(context.getDrawable(R.drawable.circle_bg_outline_black))
                    itemView.view4.setBackgroundColor(ContextCompat.getColor(context, R.color.warm_grey_two))
                }
            }
           // slaBreach 1 paints the elapsed-days text red and 0 paints it grey.
           when(statusModel.slaBreach){
               0 -> itemView.tvElapsedDay.setTextColor(ContextCompat.getColor(context, R.color.warm_grey_two))
               1 -> itemView.tvElapsedDay.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
           }

            // Only the last row hides view4, the connector below its marker. With three items,
            // position 2 hides it while positions 0 and 1 set it visible again, in case a recycled
            // view had it hidden.
            if(adapterPosition == dataList.size -1){
                itemView.view4.visibility = View.GONE
            }else{
                itemView.view4.visibility = View.VISIBLE
            }
            // Fills the text_elapsed format string with delayInDays.
            itemView.tvElapsedDay.text = context.getString(R.string.text_elapsed, statusModel.delayInDays)
        }
    }

}
