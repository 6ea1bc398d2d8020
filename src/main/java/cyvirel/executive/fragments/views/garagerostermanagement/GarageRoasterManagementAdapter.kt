/*
 * Shows one switch per RoasterModel in a RecyclerView and lets the user toggle it. Each bind
 * detaches the switch's listener, sets its label and checked state from the model, then attaches a
 * new listener. That listener writes the toggle into the model's isGarageOnline field and reports
 * it to the optional click listener.
 */
package cyvirel.executive.fragments.views.garagerostermanagement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import cyvirel.executive.R
import cyvirel.executive.fragments.views.roastermanagement.RoasterModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.row_roaster_management.view.*

class GarageRoasterManagementAdapter(
    var dataList: List<RoasterModel>,
    val activity: FragmentActivity?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return RoasterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_roaster_management, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as RoasterViewHolder).bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    inner class RoasterViewHolder(val view: View) : ViewHolder(view) {
        fun bind(roasterModel: RoasterModel) {
            // Removing the old listener first keeps the isChecked assignment below from writing
            // into the model and being reported as a user toggle.
            itemView.switch2.setOnCheckedChangeListener(null)
            itemView.switch2.text = roasterModel.name
            // Only a status of exactly 1 shows as checked; any other value shows unchecked.
            itemView.switch2.isChecked = roasterModel.status == 1

            itemView.switch2.setOnCheckedChangeListener { _, isChecked ->
                dataList[layoutPosition].isGarageOnline = isChecked
                // layoutPosition is read when the toggle happens, not captured at bind time.
                recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition, isChecked)
            }
        }
    }
}
