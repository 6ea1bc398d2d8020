/*
 * Counts down to a pickup time and rewrites the tvTimer text of one order row every second. When
 * the countdown ends, it asks the adapter to rebind that row at its current position.
 */
package cyvirel.executive.fragments.adapters.orders

import android.os.CountDownTimer
import android.widget.TextView

import cyvirel.executive.R

class ConfirmedPickupTimer(
    private val diff: Long,
    private val holder: OrderLeadListAdapter.OrderViewHolder,
    private val adapter: OrderLeadListAdapter,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        val second = ((millisUntilFinished / 1000) % 60)
        val min = ((millisUntilFinished / (1000 * 60)) % 60)
        val hour = ((millisUntilFinished / (1000 * 60 * 60)) % 24)
        // For example, 3,723,000 ms gives "1 H: 2 M: 3". Hours wrap at 24, and a diff below 1 adds
        // a leading "- ".
        val finalTime =
            (if (diff < 1) "- " else "") + "$hour H" + ": ${min} M" + ": ${second}"
        holder.itemView.findViewById<TextView>(R.id.tvTimer).text = finalTime
    }

    override fun onFinish() {
        adapter.notifyItemChanged(holder.adapterPosition)
    }
}
