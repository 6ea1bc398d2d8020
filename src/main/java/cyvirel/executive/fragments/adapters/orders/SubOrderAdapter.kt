/*
 * Lists work items as checkboxes and lets the user tick at most two of them, keeping each
 * WorkDone's isCheck in step with its box. totalChecked is shared by every row's listener and
 * counts the ticks made through those listeners. Binding a row only restores its box from isCheck.
 * Tapping a row passes the view, its position and its WorkDone to the optional click listener.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.checkbox.MaterialCheckBox

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.jobcard.WorkDone
import cyvirel.executive.utils.AppENUM

class SubOrderAdapter(
    var workDone: ArrayList<WorkDone>,
    var orderType: String?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var totalChecked = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.check_box_view, parent, false)
        return GarageListItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GarageListItemViewHolder).bind(workDone[position])
    }

    override fun getItemCount(): Int {
        return workDone.size
    }

    inner class GarageListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(wrk: WorkDone) {
            // With no order type the box label is blank. Otherwise it is the work name, with "
            // PLUS" appended when is_subscription equals 1; a null name with is_subscription 1
            // gives " PLUS".
            if (orderType==null){
                itemView.findViewById<MaterialCheckBox>(R.id.name).text =""
            }else{
                if (orderType==AppENUM.OrderTypeENUM.INSURANCE_STR){
                    itemView.findViewById<MaterialCheckBox>(R.id.name).text = (wrk.workDoneName ?: "") + (if (wrk.is_subscription == 1) " PLUS" else "")
                }else{
                    itemView.findViewById<MaterialCheckBox>(R.id.name).text = (wrk.workDoneName ?: "") + (if (wrk.is_subscription == 1) " PLUS" else "")
                }
            }

            // The old listener is removed first, so restoring a recycled box from isCheck does not
            // run the counting logic for this item.
            itemView.findViewById<MaterialCheckBox>(R.id.name).setOnCheckedChangeListener(null)
            itemView.findViewById<MaterialCheckBox>(R.id.name).isChecked = wrk.isCheck == true

            // At most two items can be checked at a time
            itemView.findViewById<MaterialCheckBox>(R.id.name)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        // A third tick is undone at once. Setting isChecked back to false
                        // re-enters this listener while isCheck is not yet true, so the count
                        // stays at 2 and isCheck ends false.
                        if (totalChecked == 2) {
                            itemView.findViewById<MaterialCheckBox>(R.id.name).isChecked = false
                        } else {
                            totalChecked++
                            wrk.isCheck = isChecked
                        }
                    } else {
                        // Only a box whose tick was counted lowers the count.
                        if (wrk.isCheck == true) totalChecked = totalChecked - 1
                        wrk.isCheck = isChecked
                    }
                }
            itemView.setOnClickListener { view ->
                recyclerItemClickListener?.onRecyclerItemClicked(
                    view,
                    layoutPosition,
                    workDone[layoutPosition]
                )
            }
        }

    }
}
