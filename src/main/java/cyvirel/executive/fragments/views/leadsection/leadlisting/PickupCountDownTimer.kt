/*
 * Counts down diff1 milliseconds in one-second ticks, writing the remaining time into the row's
 * timer label; at the end it sets accepted_by_cr to "0" and has the adapter rebind that row.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import android.os.CountDownTimer
import android.widget.TextView

import cyvirel.executive.R
import cyvirel.executive.models.lead.LeadModel

class PickupCountDownTimer(
    var diff1: Long, var holder: LeadListAdapter.LeadListViewHolder, var
    leadModel: LeadModel,
    var adapter: LeadListAdapter
) : CountDownTimer(diff1, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // For example, 125000 ms left gives 125 s, shown as 2 Mins : 5 Sec.
        val seconds = millisUntilFinished / 1000
        val minutes = seconds / 60
        val seconds2 = seconds % 60
        holder.itemView.findViewById<TextView>(R.id.tvTimer)
            .setText("Pickup Timer" + "\n" + minutes.toString() + " Mins : " + seconds2.toString() + " Sec")
    }

    override fun onFinish() {
        leadModel.accepted_by_cr = "0"
        adapter.notifyItemChanged(holder.adapterPosition)
    }
}
