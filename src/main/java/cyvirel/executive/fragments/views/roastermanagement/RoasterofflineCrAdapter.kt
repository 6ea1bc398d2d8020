/*
 * Lists roster entries as rows that each show a name and a mark-online control. A tap on that
 * control only forwards the tapped view and the row position to the optional listener. Unlike the
 * switch adapter, it changes nothing in dataList, so the listener has to update the list and
 * refresh the rows.
 */
package cyvirel.executive.fragments.views.roastermanagement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.row_offline_cr.view.*

class RoasterofflineCrAdapter(var dataList: List<RoasterModel>, val activity: FragmentActivity?, val recyclerItemClickListener: RecyclerItemClickListener?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_offline_cr, parent, false)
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
            itemView.tvOfflineCrName.text = roasterModel.name
            // layoutPosition is read when the tap happens, not when the row is bound, so a row
            // that was moved or recycled since binding reports where it is now.
            itemView.tvMarkOnline.setOnClickListener { recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition) }

        }

    }
}
