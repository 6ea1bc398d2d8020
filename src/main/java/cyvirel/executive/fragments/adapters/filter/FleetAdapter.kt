/*
 * Lists fleets, each row showing the name, a business or retail label and two call buttons.
 * updateList swaps the list and redraws every row. Binding takes the item passed from dataList,
 * while a row click looks the item up again by layoutPosition and hands the view, position and
 * item to itemClickListener.
 */
package cyvirel.executive.fragments.adapters.filter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.FleetDetails
import kotlinx.android.synthetic.main.item_fleet.view.*

class FleetAdapter(
    var dataList: List<FleetDetails>, val activity: FragmentActivity?,
    val itemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FleetListViewHolder).bindFleetList(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fleet, parent, false)
        return FleetListViewHolder(view)
    }

    fun updateList(newFleetDetails: List<FleetDetails>) {
        this.dataList = newFleetDetails
        this.notifyDataSetChanged()
    }


    inner class FleetListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindFleetList(item: FleetDetails) {
            // The item is fetched when tapped, so after updateList the listener receives whatever
            // entry now sits at that position.
            itemView.setOnClickListener {
                itemClickListener?.onRecyclerItemClicked(
                    it, layoutPosition, dataList[layoutPosition]
                )
            }
            itemView.fleetName.text = item.name
            // fleetType 1 shows retail in the prim color; every other value, including 0, shows
            // business in the tert color. The !! requires activity to be non-null whenever a row
            // is bound.
            if (item.fleetType != 1) {
                itemView.fleetListType.text = activity?.getString(R.string.business)
                itemView.fleetListType.setTextColor(activity?.let {
                    ContextCompat.getColor(
                        it, R.color.colortert500
                    )
                }!!)

            } else {
                itemView.fleetListType.text = activity?.getString(R.string.retail)
                itemView.fleetListType.setTextColor(activity?.let {
                    ContextCompat.getColor(
                        it, R.color.colorprim500
                    )
                }!!)

            }
            itemView.cyviRelContact.setOnClickListener {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                val intent = Intent(
                    Intent.ACTION_CALL, Uri.parse(
                        "tel:" + item.primaryContactNumber
                    )
                )
                // Nothing starts when activity is null.
                activity?.startActivity(intent)
            }
            // This button calls the same primaryContactNumber as cyviRelContact.
            itemView.fleetContact.setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_CALL, Uri.parse(
                        "tel:" + item.primaryContactNumber
                    )
                )
                activity?.startActivity(intent)
            }
        }

    }

}
