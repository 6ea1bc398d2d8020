/*
 * Shows the filter rows as checkboxes and keeps at most one row marked in the model list owned by
 * the caller. Each bind detaches and then re-attaches a change listener. On a toggle, the listener
 * moves the marked flag from the last touched row to the new one. It then reports both positions
 * and the list through HealthCardFilterApplied, and leaves redrawing the old row to the receiver.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.healthcard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.HealthCardFilterApplied

class HealthCardFilterAdapter(
    private val healthCardFilterList: List<HealthCardFilterModel>,
    var healthCardFilterApplied: HealthCardFilterApplied
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the row touched last. It starts at 0 unless setCurrentPosition sets it, so a first
     * toggle with no preset is compared against row 0.
     */
    private var currentChecked: Int = 0
    private var previousChecked: Int = 0

    override fun getItemCount(): Int {
        return healthCardFilterList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HealthCardFilterViewHolder).bind(healthCardFilterList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_healthcard_filter, parent, false
        )
        return HealthCardFilterViewHolder(view)
    }

    fun setCurrentPosition(positionCurrent: Int) {
        currentChecked = positionCurrent
    }

    inner class HealthCardFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(healthCardModel: HealthCardFilterModel?) {

            // Detached first so that setting isChecked below on a reused holder does not fire the
            // listener left from the row it showed before.
            itemView.findViewById<CheckBox>(R.id.checkedTextView).setOnCheckedChangeListener(null)

            healthCardModel?.let {
                itemView.findViewById<CheckBox>(R.id.checkedTextView).text =
                    it.filterDayStrings
                itemView.findViewById<CheckBox>(R.id.checkedTextView).isChecked =
                    it.isChecked
            }

            itemView.findViewById<CheckBox>(R.id.checkedTextView)
                .setOnCheckedChangeListener { _, b ->

                    previousChecked = currentChecked
                    currentChecked = adapterPosition

                    // Example: row 0 is marked and the user taps row 2, so previous is 0 and
                    // current is 2. Row 0 is unmarked, row 2 is marked, and the callback gets (0,
                    // 2, list).
                    if (previousChecked != currentChecked) {
                        healthCardFilterList[previousChecked]?.isChecked = false
                        healthCardFilterList[currentChecked]?.isChecked = true
                        healthCardFilterApplied.healthCardFilterApplied(
                            previousChecked, currentChecked, healthCardFilterList
                        )
                    } else {
                            // The same row was toggled again, so its flag follows the box;
                            // unchecking it leaves no row marked.
                            healthCardFilterList[currentChecked]?.isChecked = b
                        healthCardFilterApplied.healthCardFilterApplied(
                            previousChecked, currentChecked, healthCardFilterList
                        )
                    }
                }
        }
    }

    private lateinit var context: Context
}
