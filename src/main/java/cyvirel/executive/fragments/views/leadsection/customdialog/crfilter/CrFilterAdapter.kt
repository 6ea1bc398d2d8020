/*
 * Shows each CrData as a row with a checkable name and its count, and keeps each row's checked
 * state inside the CrData object itself, so the caller's list holds the user's picks without a
 * separate selection store. Rows are recycled, so bind first restores the state from the model and
 * then attaches a new listener that writes later toggles back to that same object.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.crfilter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.HealthCardFilterApplied
import cyvirel.executive.models.leadsection.response.CrData
import kotlinx.android.synthetic.main.item_healthcard_filter.view.*

class CrFilterAdapter(
    private val healthCardFilterList: List<CrData>,
    var healthCardFilterApplied: HealthCardFilterApplied
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var context: Context
    private var currentChecked=0
    override fun getItemCount(): Int {
        return healthCardFilterList.size
    }

    // Only one view type is ever created here, so the cast to HealthCardFilterViewHolder always
    // holds for holders made by this adapter.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HealthCardFilterViewHolder).bind(healthCardFilterList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        return HealthCardFilterViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_healthcard_filter, parent, false)
        )

    }

    inner class HealthCardFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(healthCardModel: CrData?) {
            // detach the listener so restoring the checked state does not write back to the model
            itemView.checkedTextView.setOnCheckedChangeListener(null)
            itemView.checkedTextView.text = healthCardModel?.name
            itemView.tvCount.text = healthCardModel?.count
            // A null model leaves the recycled view's checked state from its previous row in
            // place, and its toggles are not stored anywhere.
            healthCardModel?.let {
                itemView.checkedTextView.isChecked = it.isChecked
            }
            itemView.checkedTextView.setOnCheckedChangeListener { buttonView, isChecked ->
                healthCardModel?.let {
                    it.isChecked = isChecked
                }
            }
        }
    }

}
