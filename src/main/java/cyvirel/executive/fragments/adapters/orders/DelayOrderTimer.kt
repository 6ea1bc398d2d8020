/*
 * Shows the time left once a second, as hours, minutes and seconds, in the tvTimer view of the
 * given holder's row. When it finishes, the adapter rebinds that row.
 */
package cyvirel.executive.fragments.adapters.orders

import android.os.CountDownTimer
import android.widget.TextView

import cyvirel.executive.R

class DelayOrderTimer(
    private val diff: Long,
    private val holder: OrderLeadListAdapter.OrderViewHolder,
    private val adapter: OrderLeadListAdapter,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        val second = ((millisUntilFinished / 1000) % 60)
        val min = ((millisUntilFinished / (1000 * 60)) % 60)
        val hour = ((millisUntilFinished / (1000 * 60 * 60)) % 24)
        // diff only sets the sign. For example, 90,061,000 ms shows "1 H: 1 M: 1", because the 25
        // hours are taken modulo 24.
        val finalTime =
            (if (diff < 1) "- " else "") + "$hour H" + ": ${min} M" + ": ${second}"
        holder.itemView.findViewById<TextView>(R.id.tvTimer).text = finalTime
    }

    override fun onFinish() {
        adapter.notifyItemChanged(holder.adapterPosition)
    }
}
