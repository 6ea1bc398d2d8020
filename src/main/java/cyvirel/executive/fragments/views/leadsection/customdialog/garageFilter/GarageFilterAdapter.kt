/*
 * Shows each GarageDetails as a checkbox row and writes the user's toggles straight back onto that
 * same object. onCreateViewHolder inflates one row layout and keeps the parent's context, and
 * onBindViewHolder hands the item at that position to the inner holder's bind. The list is held by
 * reference, so whoever passed it in sees the changed isChecked values without any callback.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.garageFilter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.HealthCardFilterApplied
import cyvirel.executive.models.home.response.GarageDetails

class GarageFilterAdapter(
    private val healthCardFilterList : List<GarageDetails>,
    var healthCardFilterApplied: HealthCardFilterApplied
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var context: Context

    override fun getItemCount(): Int {
        return healthCardFilterList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HealthCardFilterViewHolder).bind(healthCardFilterList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        return HealthCardFilterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_healthcard_filter, parent, false
            )
        )
    }

    inner class HealthCardFilterViewHolder(
        view : View
    ) : RecyclerView.ViewHolder(view) {
        fun bind(
            healthCardModel : GarageDetails?
        ) {
             // The listener is cleared first because a recycled row still carries the previous
             // item's listener, and setting isChecked below would otherwise write into that other
             // GarageDetails.
             itemView.findViewById<CheckBox>(R.id.checkedTextView).setOnCheckedChangeListener(null)
            itemView.findViewById<TextView>(R.id.tvName).text = healthCardModel?.name
            itemView.findViewById<TextView>(R.id.tvCount).text = healthCardModel?.count
            // With a null item the checkbox keeps whatever checked state the recycled view last
            // had.
            if (healthCardModel != null) {
                itemView.findViewById<CheckBox>(R.id.checkedTextView).isChecked = healthCardModel.isChecked
            }
            // Each toggle mutates the bound model in place; for a null model the toggle changes
            // only the view.
            itemView.findViewById<CheckBox>(R.id.checkedTextView).setOnCheckedChangeListener { buttonView, isChecked ->
                healthCardModel?.isChecked = isChecked
            }

        }
    }
}
