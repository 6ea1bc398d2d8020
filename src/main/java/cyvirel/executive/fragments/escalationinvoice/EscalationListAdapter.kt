/*
 * Shows one card per escalated order in a list: each row displays the order's garage, car, dates,
 * invoice amount and id, plus two optional remark panels that appear only when their text is
 * present. Each holder rebinds every view on each bind, so recycled rows carry no stale values.
 * Taps on the add-remarks text, the edit-take-rate button and the download-bill button, and
 * turning the switch on, all go to one shared listener with the row's adapter position, and the
 * listener tells them apart by the view it receives.
 */
package cyvirel.executive.fragments.escalationinvoice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

/**
 * Holds the list by reference, so changes made to it elsewhere show only after a notify call; the
 * listener may be null, in which case taps and switch changes do nothing.
 */
class EscalationListAdapter(
    var dataList: ArrayList<Order>,
    val itemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set only in onCreateViewHolder, so reading it before the first row is created throws.
     */
    lateinit var context: Context

    override fun getItemCount(): Int = dataList.size

    /**
     * The cast holds because onCreateViewHolder returns only EscalationList, whatever the view
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder as EscalationList).bind(dataList[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return EscalationList(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_escalation_garage, parent, false)
        )
    }

    inner class EscalationList(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        /**
         * Each optional panel is shown or hidden on every bind, so a row recycled from an order
         * with remarks does not keep them.
         */
        fun bind(item: Order) {
            itemView.findViewById<AppCompatTextView>(R.id.tvGarage).text = item.garageName
            itemView.findViewById<AppCompatTextView>(R.id.tvCarReg).text = item.car_and_reg_no
            itemView.findViewById<TextView>(R.id.tvPickup).text = item.pick_date
            // Resets the switch before the new listener is attached, so the reset cannot fire the
            // new listener. The previous listener sees only false and ignores it.
            itemView.findViewById<Switch>(R.id.switch1).isChecked = false
            itemView.findViewById<TextView>(R.id.tvDelivered).text =
                item.formatted_delivery_date
            itemView.findViewById<TextView>(R.id.tvInvoiceAmount).text = item.amount
            itemView.findViewById<TextView>(R.id.tvOrderId).text = item.orderId


            item.remarks?.let {
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayout8).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvRemarks).text = it
            } ?: let {
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayout8).visibility =
                    View.GONE
            }

            // With a service remark the escalation block loses its padding; without one it gets 12
            // pixels at the bottom.
            item.cr_remark?.let {
                itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvRemark).text = it
                itemView.findViewById<ConstraintLayout>(R.id.clEsc)
                    .setPadding(0, 0, 0, 0)
            } ?: let {
                itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility =
                    View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.clEsc)
                    .setPadding(0, 0, 0, 12)
            }


            // Only turning the switch on notifies; turning it off is silent.
            itemView.findViewById<Switch>(R.id.switch1)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) itemClickListener?.onRecyclerItemClicked(
                        buttonView,
                        adapterPosition,
                        null
                    )
                }
            itemView.findViewById<TextView>(R.id.tvAddRemarks)
                .setOnClickListener(this)
            itemView.findViewById<Button>(R.id.btnEditTakeRate)
                .setOnClickListener(this)
            itemView.findViewById<Button>(R.id.btnDownloadBill)
                .setOnClickListener(this)
        }

        /**
         * adapterPosition can be NO_POSITION while a layout update is pending.
         */
        override fun onClick(v: View) {
            itemClickListener?.onRecyclerItemClicked(v, adapterPosition, null)
        }
    }
}
