/*
 * Shows each CompleteBucketFilter as a checkable row from item_healthcard_filter and writes the
 * user's toggles straight back into the model objects of the list it was given. The owner
 * therefore reads selections from its own list rather than from a callback. Binding clears the row
 * listener before it sets the checked state, then attaches a new one.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.completeCustomFilter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.HealthCardFilterApplied

import kotlinx.android.synthetic.main.item_healthcard_filter.view.*

class CompleteBucketFilterAdapter(
    private val healthCardFilterList: List<CompleteBucketFilter>,
    var healthCardFilterApplied: HealthCardFilterApplied
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var currentChecked = 0
    private lateinit var context: Context

    override fun getItemCount(): Int = healthCardFilterList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HealthCardFilterViewHolder).bind(healthCardFilterList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return HealthCardFilterViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_healthcard_filter,
                parent,
                false
            )
        )
    }

    fun setCurrentPosition(positionCurrent: Int) {
        currentChecked = positionCurrent
    }

    inner class HealthCardFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(healthCardModel: CompleteBucketFilter?) {
            // The listener is cleared first so that setting isChecked on a recycled row does not
            // fire the previous item's listener and overwrite that item's flag.
            itemView.checkedTextView.setOnCheckedChangeListener(null)
            itemView.checkedTextView.text = healthCardModel?.serviceName
            if (healthCardModel != null) {
                itemView.checkedTextView.isChecked = healthCardModel.isChecked
            }

            // Mutates the shared model in place, so the owner of the list sees the change without
            // any notification.
            itemView.checkedTextView.setOnCheckedChangeListener { buttonView, isChecked ->
                healthCardModel?.isChecked=isChecked
            }
        }
    }
}
