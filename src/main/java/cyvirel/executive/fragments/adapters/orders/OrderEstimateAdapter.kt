/*
 * Binds a list of merged order estimate rows into a RecyclerView, where each row carries an
 * optional cyviRelOrder and an optional garageOrder. getItemViewType sends rows whose cyviRelOrder
 * has a filled but unapproved score card to a rejected layout, and every other row to the estimate
 * layout; onBindViewHolder then calls the matching holder's bind method. With isGarageCheck set,
 * the estimate holder shows the garage order alone in the mech views. Otherwise it shows
 * cyviRelOrder in the mech views, puts the garage order in a collapsible second section, and adds
 * a claim badge and a warranty or free SOS banner. Checkbox changes are written back into the
 * bound model's isChecked as "1" or "0", and taps on the row areas are forwarded to the
 * RecyclerItemClickListener with the row position and the adapter's type string.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.SelectedServiceModel

import java.text.DecimalFormat

/**
 * dataList is held by reference, and the checkbox listener changes its models in place, so the
 * caller's objects carry the new isChecked values. type is passed unchanged with every click
 * callback, and userType only decides whether rejected rows show the edit action.
 */
class OrderEstimateAdapter(
    val dataList: MutableList<OrderEstimateMergedModel>,
    val recyclerItemClickListener: RecyclerItemClickListener?,
    val type: String,
    isGarageCheck : Boolean,
    var userType :String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * SIMPLE and REJECTED are view types returned by getItemViewType, while RED and BLUE are
     * compared against warrantyItemText.type. SIMPLE and RED share the value 1 but are only ever
     * compared in those separate places.
     */
    companion object {
        const val SIMPLE = 1
        const val RED = 1
        const val BLUE = 2
        const val REJECTED = 0
    }

    /**
     * When true, bind hides both checkboxes and leaves serviceCheckBox without a change listener,
     * so no selection can be changed from the row.
     */
    private var isCheckBox = false
    /**
     * Chooses which model a row draws: true shows garageOrder alone, while false shows
     * cyviRelOrder with garageOrder beneath it. The checkbox listener reads this property when the
     * box is toggled, not at the time the row was bound.
     */
    var isGarageCheck = false

    init {
        // Copies the constructor argument into the mutable property that setGarage later
        // overwrites.
        this.isGarageCheck = isGarageCheck
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // REJECTED gets the rejected layout and holder; SIMPLE and any other view type get the
        // estimate layout and holder.
        return when (viewType) {
            REJECTED -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_rejected, parent, false)
                OrderEstimateRejected(view)
            }
            SIMPLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_estimate, parent, false)
                OrderEstimateViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_estimate, parent, false)
                OrderEstimateViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder reads its item from dataList by its own layoutPosition, so the position
        // argument is not passed on. Both view types that getItemViewType can return are handled
        // here.
        when (holder.itemViewType) {
            REJECTED -> (holder as OrderEstimateRejected).bindRejected()
            SIMPLE -> (holder as OrderEstimateViewHolder).bind()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A row uses the rejected layout only when its cyviRelOrder has a filled score card
        // that was not approved. A missing cyviRelOrder falls back to SIMPLE.
        return dataList.get(position)?.cyviRelOrder?.let { orderEstimateModel ->
            return@let if (orderEstimateModel.score_card_filled && !orderEstimateModel.warranty_approved)
                REJECTED
            else SIMPLE
        }?:SIMPLE
    }

    /**
     * Only stores the flag; rows already on screen keep their current look until they are bound
     * again.
     */
    fun setGarage(isGarageCheck: Boolean) {
        this.isGarageCheck = isGarageCheck
    }

    /**
     * Only stores the flag; like setGarage, it affects rows only from their next bind.
     */
    fun setCheckBox(isCheckBox: Boolean) {
        this.isCheckBox = isCheckBox
    }

    /**
     * Holder for the estimate layout. It contains a mech section, a garage section behind an
     * expand arrow, a claim badge (tvItemClaim) and a banner area (clServiceBuddy with
     * dividerOrder). Every branch of bind sets the visibility of these parts so that a recycled
     * view does not keep state from an earlier row.
     */
    inner class OrderEstimateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Prices, and in the non-garage path also quantities and totals, pass through this
         * pattern. For example, 7 becomes "7.00" and 12.5 becomes "12.50".
         */
        private val precision = DecimalFormat("0.00")

        fun bind() {
            val mergedModelItem: OrderEstimateMergedModel? = dataList[layoutPosition]
            // The old listener is removed before setChecked is called below. Otherwise the
            // listener left on a recycled view would fire and write isChecked into the model of
            // the row it was bound to earlier.
            itemView.findViewById<CheckBox>(R.id.serviceCheckBox).setOnCheckedChangeListener(null)

            mergedModelItem?.run {
                if (isGarageCheck) {
                    (this.garageOrder ?: SelectedServiceModel()).run {

                        itemView.findViewById<AppCompatTextView>(R.id.mechServiceName).setText(
                            this.serviceName ?: ""
                        )
                        // A non-empty workDoneName wins. Otherwise the nested workDoneDetail name
                        // is shown, or an empty string when that is missing too.
                        if (this.workDoneName.isNullOrEmpty()) {
                            itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone)
                                .setText(this.workDoneDetail?.name ?: "")
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone)
                                .setText(this.workDoneName ?: "")
                        }
                        // Only isLabour equal to "0" gives the settings icon; any other value,
                        // null included, gives the wrench.
                        if (this.isLabour == "0") {
                            itemView.findViewById<AppCompatImageView>(R.id.serviceIcon)
                                .setImageResource(
                                    R.mipmap.settings
                                )
                        } else {
                            itemView.findViewById<AppCompatImageView>(R.id.serviceIcon)
                                .setImageResource(
                                    R.mipmap.wrench
                                )
                        }
                        // Any isChecked other than "0", null included, shows the box as checked.
                        // For example, "1" checks it and "0" clears it.
                        if (this.isChecked != "0")
                            itemView.findViewById<CheckBox>(R.id.serviceCheckBox).setChecked(true)
                        else
                            itemView.findViewById<CheckBox>(R.id.serviceCheckBox).setChecked(false)

                        // A null price shows as 0.00 through the estimate_price string.
                        itemView.findViewById<AppCompatTextView>(R.id.mechPrice)
                            .setText(
                                itemView.context?.getString(
                                    R.string.estimate_price,
                                    precision.format(this.price?.toDouble() ?: 0.0)
                                )

                            )
                        // In this mode quantity and total are shown as stored, without the
                        // two-decimal formatting and the estimate_qty and estimate_total strings
                        // used in the non-garage path.
                        itemView.findViewById<AppCompatTextView>(R.id.mechQuantity)
                            .setText(this.quantity)

                        itemView.findViewById<AppCompatTextView>(R.id.mechTotal)
                            .setText(this.total)
                        // The badge shows the item's text, and its style depends on type. RED (1)
                        // gets the red background with tomato text, while BLUE (2) and any other
                        // value get the blue background with water_blue text.
                        this.warrantyItemText?.let {
                            itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                .visibility = View.VISIBLE
                            itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                .text = it.text

                            when (it.type) {
                                RED -> {
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .background = ContextCompat.getDrawable(
                                        itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context, R.drawable.bg_type_red_rectangle
                                    )
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                                R.color.tomato
                                            )
                                        )
                                }
                                BLUE -> {
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .background = ContextCompat.getDrawable(
                                        itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                       R.drawable.bg_type_blue_rectangle
                                    )
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                                R.color.water_blue
                                            )
                                        )
                                }
                                else -> {
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .background = ContextCompat.getDrawable(
                                        itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                        R.drawable.bg_type_blue_rectangle
                                    )
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                                R.color.water_blue
                                            )
                                        )
                                }
                            }
                        } 
                        // Hiding the badge when the text is null is needed because a recycled view
                        // may still show the badge from an earlier row.
                        if(this.warrantyItemText == null) {
                            itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                .visibility = View.GONE
                        }
                        // Brand and its title are shown or hidden together, so the title never
                        // appears without a value.
                        if (this.brand.isNullOrEmpty()) {
                            itemView.findViewById<AppCompatTextView>(R.id.brand).visibility =
                                View.GONE
                            itemView.findViewById<AppCompatTextView>(R.id.brandTitle).visibility =
                                View.GONE
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.brand).visibility =
                                View.VISIBLE
                            itemView.findViewById<AppCompatTextView>(R.id.brandTitle).visibility =
                                View.VISIBLE
                            itemView.findViewById<AppCompatTextView>(R.id.brand)
                                .setText(this.brand)
                        }

                        // Garage mode uses only the mech section. The banner, divider, garage
                        // section and expand arrow are all hidden, which also undoes any state a
                        // recycled view kept from a non-garage bind.
                        itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.GONE
                        itemView.findViewById<View>(R.id.dividerOrder).visibility = View.GONE
                        itemView.findViewById<ConstraintLayout>(R.id.mechWrapper)
                            .visibility = View.VISIBLE
                        itemView.findViewById<ConstraintLayout>(R.id.garageWrapper)
                            .visibility = View.GONE
                        itemView.findViewById<AppCompatImageView>(R.id.expandArrow).visibility =
                            View.GONE

                    }
                } else {


                    // Non-garage mode draws cyviRelOrder in the mech section. When cyviRelOrder is
                    // null, the ?: block at the end hides the mech section, the badge and the
                    // banner instead.
                    this.cyviRelOrder?.run {
                        itemView.findViewById<ConstraintLayout>(R.id.mechWrapper)
                            .visibility = View.VISIBLE

                        // The badge follows the same type rules as in garage mode, here read from
                        // cyviRelOrder's warrantyItemText.
                        this.warrantyItemText?.let {
                            itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                .visibility = View.VISIBLE
                            itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                .text = it.text

                            when (it.type) {
                                RED -> {
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .background = ContextCompat.getDrawable(
                                        itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context, R.drawable.bg_type_red_rectangle
                                    )
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                                R.color.tomato
                                            )
                                        )
                                }
                                BLUE -> {
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .background = ContextCompat.getDrawable(
                                        itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                        R.drawable.bg_type_blue_rectangle
                                    )
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                                R.color.water_blue
                                            )
                                        )
                                }
                                else -> {
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .background = ContextCompat.getDrawable(
                                        itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                        R.drawable.bg_type_blue_rectangle
                                    )
                                    itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim).context,
                                                R.color.water_blue
                                            )
                                        )
                                }
                            }
                        } 
                        if(this.warrantyItemText == null) {
                            itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                                .visibility = View.GONE
                        }

                        // This is the first banner pass. A free SOS order with non-empty
                        // freeSosText shows a yellow banner with that text and no icons. A false
                        // or null free_sos_order, or an empty text, hides the banner.
                        this.free_sos_order?.let {
                            if (it){
                                if (!this.freeSosText.isNullOrEmpty()){
                                    itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.VISIBLE
                                    itemView.findViewById<TextView>(R.id.tvServiceBuddy).text = this.freeSosText
                                    itemView.findViewById<View>(R.id.dividerOrder).visibility = View.VISIBLE
                                    itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).setBackgroundColor(ContextCompat.getColor(itemView.findViewById<View>(R.id.dividerOrder).context, R.color.light_yellow_tab))
                                    itemView.findViewById<View>(R.id.dividerOrder).setBackgroundColor(ContextCompat.getColor(itemView.findViewById<View>(R.id.dividerOrder).context, R.color.dull_yellow))
                                    // Clears icons that a recycled view may carry from the
                                    // warranty banners set below.
                                    itemView.findViewById<TextView>(R.id.tvServiceBuddy).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                                }else{
                                    itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.GONE
                                    itemView.findViewById<View>(R.id.dividerOrder).visibility = View.GONE
                                }
                            }else{
                                itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.GONE
                                itemView.findViewById<View>(R.id.dividerOrder).visibility = View.GONE
                            }
                        }?: run{
                            itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.GONE
                            itemView.findViewById<View>(R.id.dividerOrder).visibility = View.GONE
                        }



                        // This is the second banner pass, and it runs only when free_sos_order is
                        // exactly false; a null value skips it, so the banner stays hidden from
                        // the first pass. Because it runs after the first pass, whatever it sets
                        // replaces the hidden state set there.
                        this.free_sos_order?.takeIf { it == false }?.let {
                            val mWarrantyServiceF = this.warranty_service
                                val mWarrantyCardToBeFilledF = this.warranty_card_to_be_filled
                                val partiallyCompleted = this.warranty_health_card_partially_filled
                                // warranty_card_to_be_filled is compared with true, so a null
                                // value counts as false. Example: warranty_service true, a card to
                                // be filled, and a score card that is filled and approved gives
                                // the green leaf banner with warranty_score_text and the approved
                                // icon.
                                if (mWarrantyServiceF && mWarrantyCardToBeFilledF == true) {
                                    // getItemViewType routes rows whose score card is filled but
                                    // not approved to the rejected layout. So in this holder, a
                                    // false condition here means the score card is not filled yet.
                                    if (this.score_card_filled && this.warranty_approved) {
                                        itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.VISIBLE
                                        itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).setBackgroundColor(ContextCompat.getColor(itemView.findViewById<View>(R.id.dividerOrder).context, R.color.leaf))
                                        itemView.findViewById<View>(R.id.dividerOrder).setBackgroundColor(ContextCompat.getColor(itemView.findViewById<View>(R.id.dividerOrder).context, R.color.black_12))
                                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).text =  this.warranty_score_text
                                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_approved_1,0,0,0)
                                        itemView.findViewById<View>(R.id.dividerOrder).visibility =  View.VISIBLE

                                    } else if (partiallyCompleted){
                                        // A partly filled health card takes precedence over the
                                        // plain fill-in prompt below.
                                        partiallyFilled(this@OrderEstimateViewHolder)


                                    } else {
                                        // The fill-in prompt uses the ice_blue_two background,
                                        // warranty_complete_text, a warranty icon at the start and
                                        // an arrow at the end.
                                        itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.VISIBLE
                                        itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).setBackgroundColor(ContextCompat.getColor(itemView.findViewById<View>(R.id.dividerOrder).context, R.color.ice_blue_two))
                                        itemView.findViewById<View>(R.id.dividerOrder).setBackgroundColor(ContextCompat.getColor(itemView.findViewById<View>(R.id.dividerOrder).context, R.color.black_12))
                                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).text = itemView.findViewById<TextView>(R.id.tvServiceBuddy).context.getString(R.string.warranty_complete_text)
                                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_warranty_1,0,R.drawable.ic_right_arrow_rounded,0)
                                        itemView.findViewById<View>(R.id.dividerOrder).visibility =  View.VISIBLE
                                    }

                                }else if(partiallyCompleted){
                                    partiallyFilled(this@OrderEstimateViewHolder)
                                }else{
                                    itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.GONE
                                    itemView.findViewById<View>(R.id.dividerOrder).visibility = View.GONE
                                }


                            }
                        



                        // Text, icon, name and checkbox use the same rules as in garage mode, here
                        // read from cyviRelOrder.
                        if (this.workDoneName.isNullOrEmpty()) {
                            itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone)
                                .setText(this.workDoneDetail?.name ?: "")
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.mechWorkToBeDone)
                                .setText(this.workDoneName ?: "")
                        }
                        if (this.isLabour == "0") {
                            itemView.findViewById<AppCompatImageView>(R.id.serviceIcon)
                                .setImageResource(
                                    R.mipmap.settings
                                )
                        } else {
                            itemView.findViewById<AppCompatImageView>(R.id.serviceIcon)
                                .setImageResource(
                                    R.mipmap.wrench
                                )
                        }
                        itemView.findViewById<AppCompatTextView>(R.id.mechServiceName).setText(
                            this.serviceName ?: ""
                        )

                        if (this.isChecked != "0")
                            itemView.findViewById<CheckBox>(R.id.serviceCheckBox).setChecked(true)
                        else
                            itemView.findViewById<CheckBox>(R.id.serviceCheckBox).setChecked(false)

                        itemView.findViewById<AppCompatTextView>(R.id.mechPrice)
                            .setText(
                                itemView.context?.getString(
                                    R.string.estimate_price,
                                    precision.format(this.price?.toDouble() ?: 0.0)
                                )

                            )
                        itemView.findViewById<AppCompatTextView>(R.id.mechQuantity)
                            .setText(
                                itemView.context?.getString(
                                    R.string.estimate_qty,
                                    precision.format(this.quantity?.toDouble() ?: 0.0)
                                )


                            )

                        itemView.findViewById<AppCompatTextView>(R.id.mechTotal)
                            .setText(
                                itemView.context?.getString(
                                    R.string.estimate_total,
                                    precision.format(this.total?.toDouble() ?: 0.0)
                                )
                            )

                        // As in garage mode, brand and its title are shown or hidden as a pair.
                        if (this.brand.isNullOrEmpty()) {
                            itemView.findViewById<AppCompatTextView>(R.id.brand).visibility =
                                View.GONE
                            itemView.findViewById<AppCompatTextView>(R.id.brandTitle).visibility =
                                View.GONE
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.brand).visibility =
                                View.VISIBLE
                            itemView.findViewById<AppCompatTextView>(R.id.brandTitle).visibility =
                                View.VISIBLE
                            itemView.findViewById<AppCompatTextView>(R.id.brand)
                                .setText(this.brand)
                        }


                    }?:run{
                        // Without a cyviRelOrder, the mech section and everything tied to it are
                        // hidden, and the garage block below decides what the row shows.
                        itemView.findViewById<AppCompatTextView>(R.id.tvItemClaim)
                            .visibility = View.GONE
                        itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.GONE
                        itemView.findViewById<View>(R.id.dividerOrder).visibility = View.GONE
                        itemView.findViewById<ConstraintLayout>(R.id.mechWrapper)
                            .visibility = View.GONE
                    }

                    // The garage order fills the separate garage views, which have their own
                    // checkbox, icon, name and amount fields. The section starts visible here, and
                    // the cyviRelOrder check at the end adjusts it.
                    this.garageOrder?.run {
                        itemView.findViewById<ConstraintLayout>(R.id.garageWrapper)
                            .visibility = View.VISIBLE
                        itemView.findViewById<AppCompatImageView>(R.id.expandArrow).visibility =
                            View.VISIBLE


                        // The same work text and labour icon rules as the mech section apply to
                        // the garage views.
                        if (this.workDoneName.isNullOrEmpty()) {
                            itemView.findViewById<AppCompatTextView>(R.id.workToBeDoneGar)
                                .setText(this.workDoneDetail?.name ?: "")
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.workToBeDoneGar)
                                .setText(this.workDoneName ?: "")
                        }
                        if (this.isLabour == "0") {
                            itemView.findViewById<AppCompatImageView>(R.id.serviceIconGar)
                                .setImageResource(
                                    R.mipmap.settings
                                )
                        } else {
                            itemView.findViewById<AppCompatImageView>(R.id.serviceIconGar)
                                .setImageResource(
                                    R.mipmap.wrench
                                )
                        }
                        itemView.findViewById<AppCompatTextView>(R.id.serviceNameGar).setText(
                            this.serviceName ?: ""
                        )

                        // The garage checkbox follows the same isChecked rule as the mech one, but
                        // the change listener below is attached only to serviceCheckBox.
                        if (this.isChecked != "0")
                            itemView.findViewById<CheckBox>(R.id.serviceCheckBoxGar)
                                .setChecked(true)
                        else
                            itemView.findViewById<CheckBox>(R.id.serviceCheckBoxGar)
                                .setChecked(false)






                        // Garage price, quantity and total are formatted exactly like the mech
                        // ones, with null shown as 0.00.
                        itemView.findViewById<AppCompatTextView>(R.id.garPrice)
                            .setText(
                                itemView.context?.getString(
                                    R.string.estimate_price,
                                    precision.format(this.price?.toDouble() ?: 0.0)
                                )

                            )
                        itemView.findViewById<AppCompatTextView>(R.id.garQuantity)
                            .setText(
                                itemView.context?.getString(
                                    R.string.estimate_qty,
                                    precision.format(this.quantity?.toDouble() ?: 0.0)
                                )

                            )

                        itemView.findViewById<AppCompatTextView>(R.id.garTotal)
                            .setText(
                                itemView.context?.getString(
                                    R.string.estimate_total,
                                    precision.format(this.total?.toDouble() ?: 0.0)
                                )
                            )



                        // When both orders are present, the garage section starts collapsed behind
                        // a visible expand arrow. For example, a row with a cyviRelOrder and a
                        // garageOrder shows the mech section and the arrow, and a tap on the arrow
                        // opens the garage section. With only a garage order, the mech section is
                        // hidden and the garage section is shown open with no arrow.
                        mergedModelItem?.cyviRelOrder?.let {
                            itemView.findViewById<ConstraintLayout>(R.id.garageWrapper)
                                .visibility = View.GONE
                            itemView.findViewById<AppCompatImageView>(R.id.expandArrow).visibility =
                                View.VISIBLE
                        }?:run{
                            itemView.findViewById<ConstraintLayout>(R.id.mechWrapper)
                                .visibility = View.GONE
                            itemView.findViewById<ConstraintLayout>(R.id.garageWrapper)
                                .visibility = View.VISIBLE
                            itemView.findViewById<AppCompatImageView>(R.id.expandArrow).visibility =
                                View.GONE
                        }

                    }?:run{
                        // With no garage order, the garage section and its arrow are hidden, so
                        // only the mech section, if any, remains.
                        itemView.findViewById<ConstraintLayout>(R.id.garageWrapper)
                            .visibility = View.GONE
                        itemView.findViewById<AppCompatImageView>(R.id.expandArrow).visibility =
                            View.GONE

                    }

                }


                // With isCheckBox set, both checkboxes are hidden and serviceCheckBox keeps the
                // null listener set at the top of bind.
                if (isCheckBox){
                    itemView.findViewById<CheckBox>(R.id.serviceCheckBox).visibility = View.GONE
                    itemView.findViewById<CheckBox>(R.id.serviceCheckBoxGar).visibility = View.GONE
                }else{
                    // The listener writes "1" or "0" into the model that supplied the box's state,
                    // so the choice survives rebinding. It reads isGarageCheck when the box is
                    // toggled to decide which model that is.
                    itemView.findViewById<CheckBox>(R.id.serviceCheckBox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isGarageCheck) {
                                mergedModelItem?.garageOrder?.let { model ->
                                    if (isChecked){
                                        model.isChecked = "1"
                                    }else{
                                        model.isChecked = "0"
                                    }
                                }

                            } else {
                                mergedModelItem?.cyviRelOrder?.let { model ->
                                    if (isChecked){
                                        model.isChecked = "1"
                                    }else{
                                        model.isChecked = "0"
                                    }
                                }
                            }
                        }

                }
                // The cancel icon, the mech section and the banner all report through the same
                // callback. It passes the clicked view, the row's layoutPosition read at click
                // time, and the adapter's type; with a null listener the tap does nothing.
                itemView.findViewById<AppCompatImageView>(R.id.serviceCancel).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(
                        it,
                        layoutPosition,
                        type
                    )
                }

                // Toggles the garage section open or closed. The state lives only in the view, so
                // the next bind resets it to collapsed when both orders are present.
                itemView.findViewById<AppCompatImageView>(R.id.expandArrow).setOnClickListener {
                    itemView.findViewById<ConstraintLayout>(R.id.garageWrapper).setVisibility(if (itemView.findViewById<ConstraintLayout>(R.id.garageWrapper).getVisibility() == View.VISIBLE) View.GONE else View.VISIBLE)
                }

                itemView.findViewById<ConstraintLayout>(R.id.mechWrapper).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(
                        it,
                        layoutPosition,
                        type
                    )
                }

                itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(
                        it,
                        layoutPosition,
                        type
                    )
                }
            }
        }
    }


    /**
     * Used by both partially filled branches. It shows the banner on a tomato_6_4 background with
     * warranty_complete_text, the warranty icon and the end arrow, matching the fill-in prompt
     * except for the background. It takes the holder because it is an adapter method that works on
     * that holder's views.
     */
    private fun partiallyFilled(holder : OrderEstimateViewHolder){
        holder.itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility = View.VISIBLE
        holder.itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).setBackgroundColor(ContextCompat.getColor(holder.itemView.findViewById<View>(R.id.dividerOrder).context, R.color.tomato_6_4))
        holder.itemView.findViewById<View>(R.id.dividerOrder).setBackgroundColor(ContextCompat.getColor(holder.itemView.findViewById<View>(R.id.dividerOrder).context, R.color.black_12))
        holder.itemView.findViewById<TextView>(R.id.tvServiceBuddy).text = holder.itemView.findViewById<TextView>(R.id.tvServiceBuddy).context.getString(R.string.warranty_complete_text)
        holder.itemView.findViewById<TextView>(R.id.tvServiceBuddy).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_warranty_1,0,R.drawable.ic_right_arrow_rounded,0)
        holder.itemView.findViewById<View>(R.id.dividerOrder).visibility = View.VISIBLE
    }


    /**
     * Holder for REJECTED rows, which are chosen in getItemViewType from cyviRelOrder.
     */
    inner class OrderEstimateRejected(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Sets up a rejected row: the clRejected area forwards taps to the click listener with the
         * position and type, the edit action depends on userType, and the service name and score
         * text are filled from cyviRelOrder.
         */
        fun bindRejected() {
            itemView.findViewById<ConstraintLayout>(R.id.clRejected).setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(
                    it,
                    layoutPosition,
                    type
                )
            }
                // The comparison ignores case, so "cr" also hides tvEdit. A null userType compares
                // as not equal, so the edit action is shown.
                if (userType.equals("CR",true))
                    itemView.findViewById<TextView>(R.id.tvEdit).visibility = View.GONE
                else
                    itemView.findViewById<TextView>(R.id.tvEdit).visibility = View.VISIBLE


            // A missing cyviRelOrder falls back to an empty model, so the texts are always
            // reassigned and never left over from a recycled row.
            this@OrderEstimateAdapter.dataList[layoutPosition]?.let { it.cyviRelOrder ?: SelectedServiceModel() }?.let{ model ->
                itemView.findViewById<AppCompatTextView>(R.id.rejectedServiceName).text = model.serviceName
                itemView.findViewById<TextView>(R.id.tvRejectedText).text = model.warranty_score_text
            }

        }

    }

}
