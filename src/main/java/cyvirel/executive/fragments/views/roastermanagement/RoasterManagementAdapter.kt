/*
 * Shows each RoasterModel as a row holding one switch labelled with its name, which is on when
 * isAssignTomorrow equals 1. Toggling the switch writes 1 or 0 back into the matching item of
 * dataList, so whoever holds that list sees the change. It then reports the row view, its position
 * and the new state to the optional listener.
 */
package cyvirel.executive.fragments.views.roastermanagement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.row_roaster_management.view.*

class RoasterManagementAdapter(var dataList: List<RoasterModel>, val activity: FragmentActivity?,val recyclerItemClickListener: RecyclerItemClickListener?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_roaster_management, parent, false)
        return RoasterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RoasterViewHolder).bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class RoasterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(roasterModel: RoasterModel) {

            // The listener is removed first so that setting isChecked below does not fire the
            // listener left from a recycled row's earlier binding and overwrite that item's flag.
            itemView.switch2.setOnCheckedChangeListener(null)
            itemView.switch2.text = roasterModel.name
            // Only exactly 1 turns the switch on, so 0 or any other value shows it off.
            itemView.switch2.isChecked = roasterModel.isAssignTomorrow == 1

            itemView.switch2.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked){
                    dataList[layoutPosition].isAssignTomorrow=1
                }
                else{
                    dataList[layoutPosition].isAssignTomorrow=0
                }
                // isChecked is passed as extra, so the listener gets the new state without reading
                // the model again.
                recyclerItemClickListener?.onRecyclerItemClicked(view,layoutPosition,extra= isChecked)
            }
        }

    }
}
