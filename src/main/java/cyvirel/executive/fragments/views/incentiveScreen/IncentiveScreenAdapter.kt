/*
 * Turns a list of Graph entries into RecyclerView rows, each with a title, two captions and two
 * progress bars. onCreateViewHolder inflates the row layout, and onBindViewHolder hands the Graph
 * at that position to IncentiveHolder.bind. bind converts val1 and val2 to integers through
 * digitsOf before setting each bar's progress.
 */
package cyvirel.executive.fragments.views.incentiveScreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.row_incentive_progress.view.*
import java.math.BigDecimal

class IncentiveScreenAdapter(
    val list: ArrayList<Graph>,
    val activity: FragmentActivity?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return IncentiveHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_incentive_progress, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as IncentiveHolder).bind(list[position])
    }

    inner class IncentiveHolder(val view: View) : ViewHolder(view) {

        fun bind(graph: Graph) {
            itemView.tvTitle.text = graph.heading
            itemView.tvFirstProText.text = graph.subtitle1
            itemView.tvSecondProText.text = graph.subtitle2
            val val1 = graph.val1
            val val2 = graph.val2
            // Progress is the value's digits with the decimal point dropped
            val int1 = digitsOf(val1)
            // Values of 1e7 or more print in exponent form, such as 1.0E7, so they are written out in full first.
            val int2 = digitsOf(val2)
            itemView.customProgress.progress = int1
            itemView.customSecondProgress.progress = int2
        }

        /**
         * Writes the value out as a plain decimal string and removes the point, so 42.5 gives 425,
         * 42.0 gives 420 and 0.25 gives 25. A value with scale below 1, such as 1.0E7, first gets
         * one decimal place: 10000000.0, then 100000000.
         */
        private fun digitsOf(value: Any?): Int {
            val number = BigDecimal(value.toString())
            // Raising a scale below 1 to 1 only appends zeros, so setScale needs no rounding mode.
            val plain = (if (number.scale() < 1) number.setScale(1) else number).toPlainString()
            // A digit string beyond Int range, as from 1.5E10, makes toInt throw
            // NumberFormatException; a negative value keeps its sign, so -3.5 gives -35.
            return plain.replace(".", "").toInt()
        }
    }
}
