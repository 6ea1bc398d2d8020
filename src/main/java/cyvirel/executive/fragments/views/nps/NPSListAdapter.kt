/*
 * Shows MtdOrder records as row_nps RecyclerView rows with car image, brand and model, customer,
 * registration, workshop, crData name and rating. onCreateViewHolder saves the parent context that
 * bind later needs for Glide and colours. Tapping a row's remarks banner calls the supplied
 * EscalationRemarks with the row position.
 */
package cyvirel.executive.fragments.views.nps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.executive.R
import cyvirel.executive.interfaces.EscalationRemarks

class NPSListAdapter constructor(private val mtdOrderList: List<MtdOrder>, var escalationRemarks: EscalationRemarks  ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set on every onCreateViewHolder call and read by bind for image loading and colour lookup.
     */
    private lateinit var context: Context

    override fun getItemCount() =  mtdOrderList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns NotificationViewHolder.
        val notificationViewHolder = holder as NotificationViewHolder
        notificationViewHolder.bind(mtdOrderList.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.row_nps, parent, false)
        return NotificationViewHolder(view)
    }


    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: MtdOrder?) {

            // Null when the item, its car or its carTbl is null; every later read uses safe calls.
            val carTbl = item?.car?.carTbl

            Glide.with(context).load(carTbl?.model?.imagePath).placeholder(R.drawable.logo_new_02)
                .into(itemView.findViewById<ImageView>(R.id.ivCarImage))

            // The template renders missing brand or model parts as the text null, e.g. "null
            // null".
            itemView.findViewById<AppCompatTextView>(R.id.carBrand).text =
                "${carTbl?.brand?.name} ${carTbl?.model?.name}"


            itemView.findViewById<AppCompatTextView>(R.id.tvCustomerName).text =
                item?.name

            itemView.findViewById<AppCompatTextView>(R.id.regNumber).text =
                item?.car?.registrationNo

            itemView.findViewById<AppCompatTextView>(R.id.tvWorkShopName).text =
                item?.garageObject?.name

            itemView.findViewById<AppCompatTextView>(R.id.tvCrName).text =
                item?.crData?.name
            // For a rating of 4 this reads "Customer Rating- 4".
            itemView.findViewById<AppCompatTextView>(R.id.orderStatusNPS).text =
                "Customer Rating- " + item?.rating
            // Captured for the click lambda; the customer order remark is what gets passed on, not
            // the escalation fields tested below.
            var remarks: String? = item?.customerOrderRemark
            // The remarks banner is only shown when at least one escalation remark exists
            if (item?.orderEscationRemarks.isNullOrEmpty() && item?.initialProblem.isNullOrEmpty() && item?.ccEscalationRemark.isNullOrEmpty()  ) {
                itemView.findViewById<FrameLayout>(R.id.flBackgroundNPS).visibility = View.GONE
            } else {
                itemView.findViewById<FrameLayout>(R.id.flBackgroundNPS).setOnClickListener {


                    // adapterPosition is read at tap time, so it gives the row's current position
                    // rather than the one at bind time.
                    escalationRemarks.showRemarks(adapterPosition, remarks, true)

                }


                itemView.findViewById<FrameLayout>(R.id.flBackgroundNPS)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.brandColor_low_red))
                itemView.findViewById<TextView>(R.id.tvEscRemarks).text = "Click to see remarks"
                // Set explicitly because a recycled row may arrive hidden from an earlier bind.
                itemView.findViewById<FrameLayout>(R.id.flBackgroundNPS).visibility =
                    View.VISIBLE

            }

        }

    }

}
