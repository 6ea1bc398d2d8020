/*
 * Feeds one RecyclerView with order, lead, timeline, chat, delay-bucket, pickup-bucket and
 * health-card rows from a single list, picking each row's layout and binder from countType or,
 * failing that, from the item's class. In the "orders" and "FleetListDetail" modes an extra last
 * row shows a loader, and binding the last real item while hitPagination is set calls
 * Pagination.nextPage. Bucket binders start a countdown that is kept on both the holder and the
 * order, so recycled rows can cancel stale ones. Clicks go to recyclerItemClickListener by view,
 * and the options popup trims its menu by status and login before calling OrderOptionMenu.
 */
package cyvirel.executive.fragments.adapters.orders

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.OrderOptionMenu
import cyvirel.executive.interfaces.Pagination
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.lead.LeadTimeLineModel
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * dataList is read by position in every binder and is not copied here, so any change to it must be
 * followed by the usual RecyclerView notify calls. countType sets the row style for the whole list
 * and also gates paging, the loader, the drop OTP and the driver controls. The String viewType
 * only decides whether a loader row is appended.
 */
class OrderLeadListAdapter(
    val countType: Int?,
    val userType: String?,
    val crType: String?,
    val dataList: List<OrderLeadBaseModel>,
    var recyclerItemClickListener: RecyclerItemClickListener?,
    var selectedOptionMenu: OrderOptionMenu,
    var pagination: Pagination,
    var escalationRemarks: EscalationRemarks,
    var viewType: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder. Every binder, menu helper and checkWarrantyAdded
     * reads it, so none of them may run before a holder has been created.
     */
    lateinit var context: Context
    /**
     * Sets the flag that row binds read. It only affects rows bound after the call; a loader row
     * already on screen keeps its old state until it is rebound.
     */
    fun hitPagination(isPaginationContinue: Boolean) {
        this.hitPagination = isPaginationContinue
    }

    /**
     * When true, binding the last real item of a health-card or order row asks for the next page,
     * and the loader row shows its progress bar. Example: with 20 items and this flag set, binding
     * position 19 calls nextPage(20).
     */
    var hitPagination: Boolean = false

    /**
     * Holds two kinds of values. ORDER_TYPE, LEAD_TYPE, LEAD_DETAIL_TIMELINE, PAGINATION, CHAT and
     * the three bucket values serve as view types; the rest are codes compared against countType
     * or an order's statusId. The view types must stay distinct from each other because both
     * onCreateViewHolder and onBindViewHolder dispatch on them.
     */
    companion object {
        const val ORDER_TYPE = 1
        const val LEAD_DETAIL_TIMELINE = 3
        const val LEAD_TYPE = 2
        const val NEW_ORDER = 5
        /**
         * This is a countType, not a view type: with it, OrderModel rows become CHAT rows and the
         * loader row stays hidden.
         */
        const val OPEN_CHAT = 1700
        const val CHAT = 8
        const val PAGINATION = 4
        const val ESTIMATE_SENT = 31
        const val SOS_CANCEL_ORDER = 1405
        const val PICKUP_COMPLETED = 10
        const val DIAGNOSTIC_COMPLETE = 30
        const val CONFIRMED_DELAYED_BUCKET = 33
        const val CONFIRMED_PICKUP = 22
        const val AT_WORKSHOP = 20
        const val WORK_IN_PROGRESS = 40
        const val READY_FOR_DELIVERY = 50
        const val DELIVERED = 60
        const val COMPLETED = 90
        const val PAID_CANCELED = 19
        const val AMC = 1659
        const val HEALTH_CARD = 108

    }

    /**
     * The Int viewType parameter is the row type and shadows the adapter's String viewType field
     * inside this method.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val layoutInflater = LayoutInflater.from(parent.context)
        // Each branch picks only the layout. The binder is picked again in onBindViewHolder from
        // the same value, so a new type needs an entry in both places.
        return when (viewType) {
            LEAD_TYPE ->
                OrderViewHolder(layoutInflater.inflate(R.layout.item_lead, parent, false))

            ORDER_TYPE ->
                OrderViewHolder(layoutInflater.inflate(R.layout.item_order, parent, false))

            LEAD_DETAIL_TIMELINE ->
                OrderViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_lead_detail_timeline, parent, false
                    )
                )

            PAGINATION ->
                OrderViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_pagination_progressbar, parent, false
                    )
                )

            // Only CHAT gets OrderViewHolderChat. Every other type uses OrderViewHolder, whose
            // binders look up views by id, so each type must be paired with a layout that holds
            // those ids.
            CHAT -> OrderViewHolderChat(layoutInflater.inflate(R.layout.item_chat, parent, false))

            // CONFIRMED_PICKUP and CONFIRMED_DELAYED_BUCKET share one layout. They differ in their
            // binder (confirmedPickup versus bindDelayOrder) and in the model fields they read.
            CONFIRMED_PICKUP -> OrderViewHolder(
                layoutInflater.inflate(
                    R.layout.item_confirmed_delayed_bucket, parent, false
                )
            )

            CONFIRMED_DELAYED_BUCKET -> OrderViewHolder(
                layoutInflater.inflate(
                    R.layout.item_confirmed_delayed_bucket, parent, false
                )
            )

            HEALTH_CARD -> OrderViewHolder(layoutInflater.inflate(R.layout.item_lead_health_card, parent, false))

            else -> OrderViewHolder(layoutInflater.inflate(R.layout.item_lead, parent, false))
        }
    }

    /**
     * The trailing loader row is checked first, so dataList is never indexed at position ==
     * dataList.size. After that, a bucket countType forces one type for every row, and only
     * otherwise does the item's class decide.
     */
    override fun getItemViewType(position: Int): Int {
        // Example: viewType "orders" with 10 items gives 11 positions from getItemCount, and
        // position 10 becomes PAGINATION.
        return if ((viewType == "orders" || viewType == "FleetListDetail") && position == dataList.size) {
            PAGINATION
        } else {
            // For HEALTH_CARD, CONFIRMED_DELAYED_BUCKET and CONFIRMED_PICKUP, the countType value
            // itself is returned as the view type, whatever the item is. Their binders then cast
            // the item to OrderModel and leave the row unbound if the cast fails.
            when (countType) {
                HEALTH_CARD -> {
                    HEALTH_CARD
                }
                CONFIRMED_DELAYED_BUCKET -> {
                    CONFIRMED_DELAYED_BUCKET
                }
                CONFIRMED_PICKUP ->{
                    CONFIRMED_PICKUP
                }
                else -> {
                    // An item that is neither OrderModel nor LeadTimeLineModel falls through to
                    // LEAD_TYPE. bindLead then leaves the row untouched unless that item is a
                    // LeadModel.
                    when (dataList[position]) {
                        is OrderModel -> {
                            // Example: countType OPEN_CHAT (1700) turns every OrderModel into a
                            // CHAT row using item_chat; any other countType here gives ORDER_TYPE.
                            if (countType == OPEN_CHAT) CHAT else ORDER_TYPE
                        }
                        is LeadTimeLineModel -> {
                            LEAD_DETAIL_TIMELINE
                        }
                        else -> {
                            LEAD_TYPE
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty list gives 0 even in the "orders" modes, so no loader row appears until data
     * arrives.
     */
    override fun getItemCount(): Int {
        return if (dataList.isEmpty()) {
            0
        } else if (viewType == "orders" || viewType == "FleetListDetail") {
            // The extra position is the loader row, which getItemViewType maps to PAGINATION.
            dataList.size + 1
        } else {
            dataList.size
        }
    }

    /**
     * Dispatches on the holder's own itemViewType, the value it was created with, so each cast
     * matches the holder class chosen in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            LEAD_TYPE -> (holder as OrderViewHolder).bindLead()
            ORDER_TYPE -> (holder as OrderViewHolder).bindOrder()
            LEAD_DETAIL_TIMELINE -> (holder as OrderViewHolder).bindLeadTimeLine()
            // Passes the adapter's current flag, so a loader row already on screen changes only
            // when that position is bound again.
            PAGINATION -> (holder as OrderViewHolder).bindPagination(hitPagination)
            CHAT -> (holder as OrderViewHolderChat).bindChatOrder()
            CONFIRMED_DELAYED_BUCKET -> (holder as OrderViewHolder).bindDelayOrder()
            CONFIRMED_PICKUP -> (holder as OrderViewHolder).confirmedPickup()
            HEALTH_CARD -> (holder as OrderViewHolder).bindHealthCardOrder()
            else -> (holder as OrderViewHolder).bindLead()
        }
    }


    /**
     * Holds a single chat row, with text fields and a row click only: no timer and no menu.
     */
    inner class OrderViewHolderChat(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Reads the item at layoutPosition. An item that is not an OrderModel leaves the recycled
         * row showing whatever it last held.
         */
        fun bindChatOrder() {
            val model = (dataList[this.layoutPosition] as? OrderModel)
            model?.let { model ->
                itemView.findViewById<AppCompatTextView>(R.id.tvName).text = model.name ?: ""
                // The listener reads layoutPosition when clicked, not when bound, so it reports
                // the row's current position.
                itemView.setOnClickListener { itemView: View? ->
                    recyclerItemClickListener?.onRecyclerItemClicked(itemView, this.layoutPosition)
                }
                itemView.findViewById<AppCompatTextView>(R.id.orderId).text = model.orderId ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.tvMobile).text = model.phone ?: ""
                // statusName and time are set without an empty fallback, so a null value clears
                // the text.
                itemView.findViewById<AppCompatTextView>(R.id.tvOrderStatus).text = model.statusName
                itemView.findViewById<TextView>(R.id.tvPickupDate).text = model.time
            }
        }
    }

    /**
     * Serves every row type except chat. Each bind method assumes the layout inflated for its type
     * and finds views by id on every call.
     */
    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /** The countdown that writes into this row: the last one a bucket bind started here. */
        private var rowTimer: CountDownTimer? = null

        /**
         * Binds a delay-bucket row from the nested car, garage, status and cr objects, and formats
         * estimatedDelivery twice, once for the date and once for the time. It then restyles the
         * on-time/delayed badge, starts a countdown and wires the bucket click targets.
         */
        fun bindDelayOrder() {
            val model = (dataList[this.layoutPosition] as? OrderModel)
            model?.let { order ->
                itemView.findViewById<TextView>(R.id.tvCarName).text =
                    "${order.car?.carTbl?.brand?.name ?: ""} ${order.car?.carTbl?.model?.name ?: ""}"
                itemView.findViewById<TextView>(R.id.tvCarRegNo).text =
                    order.car?.registrationNo ?: ""
                itemView.findViewById<TextView>(R.id.tvOrderId).text = order.orderId ?: ""
                itemView.findViewById<TextView>(R.id.tvGarageName).text = order.garage?.name ?: ""
                itemView.findViewById<TextView>(R.id.tvOrderStatusDelay).text =
                    order.status?.status ?: ""

                itemView.findViewById<TextView>(R.id.tvCustomerName).text = order.name ?: ""
                itemView.findViewById<TextView>(R.id.tvCrName).text = order.cr?.name ?: ""

                // The same estimatedDelivery string is formatted once with "dd-MM-yyyy" and once
                // with "hh:mm a" for the two fields.
                itemView.findViewById<TextView>(R.id.tvDate).text =
                    CommonUtils.getFormattedDateToServer("dd-MM-yyyy", order.estimatedDelivery)
                itemView.findViewById<TextView>(R.id.tvTime).text =
                    CommonUtils.getFormattedDateToServer("hh:mm a", order.estimatedDelivery)

                // Rows are recycled: the timer that wrote into this row and the order's own are
                // stopped, so every bind styles the row for its order and starts one timer for
                // it. The flag and the timer are stored on the model.
                rowTimer?.cancel()
                // order.timer is cancelled as well as rowTimer because the timer lives on the
                // model. The same order may now be bound in a different holder, while its old
                // timer still holds the holder it was started with.
                order.timer?.cancel()
                order.countDownTimer = false
                if (!order.countDownTimer) {

                    // With a null estimatedDelivery, no timer is started and the badge views are
                    // not restyled in this bind.
                    if (order.estimatedDelivery != null) {
                        try {
                            // The server value must match "yyyy-MM-dd HH:mm:ss" in the device
                            // locale. A string in any other shape throws, the catch below takes
                            // it, and the row gets neither new styling nor a timer.
                            val dateFormat =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            val date = dateFormat.parse(order.estimatedDelivery)
                            val calendar = Calendar.getInstance()
                            // If parse returned null, the calendar would keep the current time, so
                            // the difference would be about zero and the row would be styled as
                            // delayed.
                            if (date != null) {
                                calendar.time = date
                            }
                            // Milliseconds until the deadline, negative once it has passed.
                            // Example: a deadline 90,000 ms away gives 90000 and the green on-time
                            // style; a deadline five minutes past gives -300000 and the red
                            // delayed style.
                            val afterHourTime = (calendar.timeInMillis - System.currentTimeMillis())
                            // Anything below 1 ms, including exactly now, counts as delayed.
                            if (afterHourTime < 1) {
                                itemView.findViewById<TextView>(R.id.tvTimer).setTextColor(
                                    ContextCompat.getColor(context, R.color.red)
                                )
                                itemView.findViewById<TextView>(R.id.tvDelayed).setTextColor(
                                    ContextCompat.getColor(context, R.color.red)
                                )
                                itemView.findViewById<TextView>(R.id.tvDelayed).background =
                                    ContextCompat.getDrawable(context, R.drawable.bg_light_red_corner)
                                itemView.findViewById<TextView>(R.id.tvDelayed).text =
                                    context.getString(R.string.text_delayed)

                            } else {
                                itemView.findViewById<TextView>(R.id.tvTimer).setTextColor(
                                    ContextCompat.getColor(context, R.color.mid_green)
                                )
                                itemView.findViewById<TextView>(R.id.tvDelayed).setTextColor(
                                    ContextCompat.getColor(context, R.color.mid_green)
                                )
                                itemView.findViewById<TextView>(R.id.tvDelayed).background =
                                    ContextCompat.getDrawable(context, R.drawable.bg_light_green_corner)
                                itemView.findViewById<TextView>(R.id.tvDelayed).text =
                                    context.getString(R.string.text_on_time)
                            }

                            // DelayOrderTimer is assignable to the holder's CountDownTimer field.
                            // It receives the signed difference, this holder, the adapter and the
                            // absolute difference, so the two cases above pass 300000 or 90000 as
                            // the last argument.
                            val timer = DelayOrderTimer(
                                afterHourTime, this, this@OrderLeadListAdapter, Math.abs(afterHourTime)
                            )
                            // The timer is stored in both places so the next bind of either this
                            // row or this order can cancel it; setting the flag to true records on
                            // the model that a timer is running.
                            order.timer = timer
                            rowTimer = timer
                            order.countDownTimer = true
                            timer.start()
                        } catch (e: Exception) {

                        }

                    }
                }

                // The Remarks link appears when any one of the four remark fields is non-empty. It
                // is hidden only when all four are null or empty.
                if (order.orderEscationRemarks.isNullOrEmpty() && order.ccEscalationRemark.isNullOrEmpty() && order.initialProblem.isNullOrEmpty() && order.customerOrderRemark.isNullOrEmpty() ) {
                    itemView.findViewById<TextView>(R.id.tvRemarks).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tvRemarks).visibility = View.VISIBLE
                }

                // The location icon is hidden only when both coordinates are missing; either one
                // alone is enough to show it.
                if (order.latitude.isNullOrEmpty() && order.longitude.isNullOrEmpty()) {
                    itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.VISIBLE
                }


                // Passes the position as it is at bind time. The listeners in
                // setDelayPickupClickListener capture this value and report it even if the row
                // later moves without being rebound.
                setDelayPickupClickListener(itemView, layoutPosition)

                // The placeholder stands in until the car model image loads.
                Glide.with(context)
                    .load(order.car?.carTbl?.model?.imagePath)
                    .placeholder(R.drawable.logo_new_02)
                    .into(itemView.findViewById(R.id.ivCar))
            }
        }

        /**
         * Binds a health-card row: car, status, ids, garage and update time. It then sets the
         * remarks band, the prepaid and paid markers, a possible next-page request and the click
         * targets.
         */
        fun bindHealthCardOrder() {
            val model = (dataList[this.layoutPosition] as? OrderModel)
            model?.let { model ->

                itemView.findViewById<AppCompatTextView>(R.id.carBrand).text =
                    "${model.car?.carTbl?.brand?.name ?: ""} ${model.car?.carTbl?.model?.name ?: ""}"
                itemView.findViewById<AppCompatTextView>(R.id.orderStatus).text =
                    model.status?.status ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.orderId).text = model.orderId ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.regNumber).text =
                    model.car?.registrationNo ?: ""

                Glide.with(context)
                    .load(model.car?.carTbl?.model?.imagePath).placeholder(R.drawable.logo_new_02)
                    .into(itemView.findViewById(R.id.ivCarImage))
                itemView.findViewById<AppCompatTextView>(R.id.garageName).text =
                    model.garage?.name ?: ""
                // Formatted with the pattern "dd-MM-yyyy hh:mm a" and prefixed with "Updated at ".
                itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text =
                    "Updated at ${
                        CommonUtils.getFormattedDateToServer(
                            "dd-MM-yyyy hh:mm a", model.updatedAt
                        )
                    }"

                if (itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text.isNullOrEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).visibility =
                        View.GONE
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).visibility =
                        View.VISIBLE
                }

                // Only the escalation remarks control the band here. With none, the band is gone
                // and the action card is pinned to the parent bottom with margin 16; with any, the
                // band shows a salmon background and that pin is cleared.
                if (model.orderEscationRemarks.isNullOrEmpty() && model.ccEscalationRemark.isNullOrEmpty()) {
                    itemView.findViewById<FrameLayout>(R.id.flBackground).visibility = View.GONE
                    showHealthCardView(itemView, 16)
                } else {
                    itemView.findViewById<FrameLayout>(R.id.flBackground).visibility = View.VISIBLE
                    itemView.findViewById<FrameLayout>(R.id.flBackground)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                context, R.color.color_pale_salmon
                            )
                        )
                    itemView.findViewById<TextView>(R.id.tvEscRemarks).text =
                        context.getString(R.string.text_click_to_see_remarks)
                    hideHealthCardView(itemView)
                }

                // Insurance orders never show the prepaid icon; other orders show it only when
                // prepaid_payments is exactly 1. The paid fields are updated only for
                // non-insurance orders.
                if (model.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                    if (model.prepaid_payments != 1) {
                        itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.GONE
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.VISIBLE
                    }

                    // The paid label and amount appear only for a non-empty amount other than the
                    // string "0". The amount is prefixed with the text_symbol string.
                    if (!model.transactionAmount.isNullOrEmpty() && model.transactionAmount != "0") {
                        itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvPaidAmount).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvPaidAmount).text =
                            context.getString(R.string.text_symbol) + model.transactionAmount
                        itemView.findViewById<TextView>(R.id.tvPaid).text = model.paymentStatus
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvPaidAmount).visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.GONE
                }


                // Asks for the next page when the last real item is bound and more pages are
                // expected, passing the current list size.
                if (hitPagination) {
                    if (layoutPosition == dataList.size - 1) {
                        pagination.nextPage(dataList.size)
                    }
                }

                // All three targets report through the same listener with the clicked view, so the
                // receiver tells them apart by view id.
                itemView.setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }
                itemView.findViewById<TextView>(R.id.tvDownload).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }

                itemView.findViewById<TextView>(R.id.tvSend).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }

                // Reads adapterPosition at click time and passes only orderEscationRemarks, with
                // false as the third argument.
                itemView.findViewById<FrameLayout>(R.id.flBackground).setOnClickListener {
                    escalationRemarks.showRemarks(adapterPosition, model.orderEscationRemarks, false)
                }
            }
        }

        /**
         * Clones the container's current constraints before editing, so applyTo changes only the
         * cleared bottom link and keeps every other constraint from the layout.
         */
        private fun hideHealthCardView(itemView: View) {
            ConstraintSet().apply {
                clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
                clear(R.id.card_health_action, ConstraintSet.BOTTOM)
                applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
            }
        }

        /**
         * For the listed countTypes the bar is hidden whatever the flag says; for all others it
         * follows the flag. Example: countType 1230 with the flag true still hides it.
         */
        fun bindPagination(hitPagination: Boolean) {
            // Buckets without paging never show the loader
            if (countType == OPEN_CHAT || countType == 1230 || countType == CONFIRMED_DELAYED_BUCKET || countType == CONFIRMED_PICKUP) {
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            } else if (hitPagination) {
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }

        /**
         * Binds a confirmed-pickup row from flat fields on the order rather than nested objects.
         * It shows leadId when there is no orderId and runs a pickup countdown built from the
         * pickup date and time.
         */
        fun confirmedPickup() {
            val model = (dataList[this.layoutPosition] as? OrderModel)
            model?.let { order ->
                itemView.findViewById<TextView>(R.id.tvCarName).text = "${order.car_brand_name} ${order.car_model_name}"
                itemView.findViewById<TextView>(R.id.tvCarRegNo).text = order.registration_no ?: ""
                // Example: with orderId null or empty and leadId set, the lead id is shown; with
                // both missing, the field is empty.
                if (order.orderId.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tvOrderId).text = order.leadId ?: ""
                } else {
                    itemView.findViewById<TextView>(R.id.tvOrderId).text = order.orderId ?: ""
                }

                if (order.orderEscationRemarks.isNullOrEmpty() && order.ccEscalationRemark.isNullOrEmpty() && order.initialProblem.isNullOrEmpty() && order.customerOrderRemark.isNullOrEmpty() ) {
                    itemView.findViewById<TextView>(R.id.tvRemarks).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tvRemarks).visibility = View.VISIBLE
                }

                // garageName, statusName, pick_up_date and pick_up_time are set with no fallback,
                // so a null clears the field.
                itemView.findViewById<TextView>(R.id.tvGarageName).text = order.garageName
                itemView.findViewById<TextView>(R.id.tvOrderStatusDelay).text = order.statusName
                itemView.findViewById<TextView>(R.id.tvCustomerName).text = order.driver_name ?: ""
                itemView.findViewById<TextView>(R.id.tvDate).text = order.pick_up_date
                itemView.findViewById<TextView>(R.id.tvCrName).text = order.crName ?: ""

                itemView.findViewById<TextView>(R.id.tvTime).text = order.pick_up_time
                itemView.findViewById<TextView>(R.id.tvDropTimer).text = context.getString(R.string.text_pickup_timer)

                // Same rule as bindDelayOrder: the row's and the order's earlier timers are
                // stopped, so the row is styled for its order and one PickupTimer runs for it.
                rowTimer?.cancel()
                // The model's timer is cancelled for the same reason as in bindDelayOrder: that
                // order may have been bound in another holder that started it.
                order.timer?.cancel()
                order.countDownTimer = false
                if (!order.countDownTimer) {
                    // Date and time are joined with a space and then parsed with "yyyy-MM-dd
                    // HH:mm:ss". A null part becomes the text null, and a time without seconds
                    // such as 10:30 does not match. Either way the exception is caught, and the
                    // row gets no new styling or timer.
                    val dateTime = "${order.pick_up_date} ${order.pick_up_time}"
                    try {
                        val dateFormat =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        val date = dateFormat.parse(dateTime)
                        val calendar = Calendar.getInstance()
                        if (date != null) {
                            calendar.time = date
                        }
                        // Same sign rule as the delivery timer: a negative or zero difference
                        // means the pickup time has passed, and the row turns red as delayed.
                        val afterHourTime = (calendar.timeInMillis - System.currentTimeMillis())
                        if (afterHourTime < 1) {
                            itemView.findViewById<TextView>(R.id.tvTimer)
                                .setTextColor(ContextCompat.getColor(context, R.color.red))
                            itemView.findViewById<TextView>(R.id.tvDelayed)
                                .setTextColor(ContextCompat.getColor(context, R.color.red))
                            itemView.findViewById<TextView>(R.id.tvDelayed).background =
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.bg_light_red_corner
                                )
                            itemView.findViewById<TextView>(R.id.tvDelayed).text =
                                context.getString(R.string.text_delayed)

                        } else {
                            itemView.findViewById<TextView>(R.id.tvTimer).setTextColor(
                                ContextCompat.getColor(context, R.color.mid_green)
                            )
                            itemView.findViewById<TextView>(R.id.tvDelayed).setTextColor(
                                ContextCompat.getColor(context, R.color.mid_green)
                            )
                            itemView.findViewById<TextView>(R.id.tvDelayed).background =
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.bg_light_green_corner
                                )
                            itemView.findViewById<TextView>(R.id.tvDelayed).text =
                                context.getString(R.string.text_on_time)
                        }

                        // ConfirmedPickupTimer receives the same four arguments in the same order
                        // as DelayOrderTimer, with the absolute difference last.
                        val timer = ConfirmedPickupTimer(
                            afterHourTime,
                            this,
                            this@OrderLeadListAdapter,
                            Math.abs(afterHourTime)
                        )
                        order.timer = timer
                        rowTimer = timer
                        order.countDownTimer = true
                        timer.start()
                    } catch (e: Exception) {

                    }
                }

                if (order.latitude.isNullOrEmpty() && order.longitude.isNullOrEmpty()) {
                    itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.VISIBLE
                }



                // Uses car_model_image, a flat field, unlike the nested imagePath used by the
                // other bucket binder.
                Glide.with(context).load(order.car_model_image).placeholder(R.drawable.logo_new_02)
                    .into(itemView.findViewById(R.id.ivCar))

                // Wires the bucket click targets after the views are filled; the position passed
                // is fixed at this bind.
                setDelayPickupClickListener(itemView, layoutPosition)
            }
        }

        /**
         * Binds a lead row. Items that are not a LeadModel leave the row untouched, which also
         * covers the else fallback in onBindViewHolder.
         */
        fun bindLead() {

            val model = (dataList[this.layoutPosition] as? LeadModel)
            model?.let { lead ->
                itemView.findViewById<TextView>(R.id.name).text = lead.name ?: ""
                itemView.findViewById<TextView>(R.id.mobileNo).text = lead.mobile ?: ""
                // Brand, model and car type names are joined by spaces. A missing part leaves an
                // empty slot, so a lead with only a brand shows the brand followed by two spaces.
                itemView.findViewById<TextView>(R.id.carName).text =
                    "${lead.carType?.brand?.name ?: ""} ${lead.carType?.model?.name ?: ""} ${lead.carType?.carType?.name ?: ""}"
                itemView.findViewById<TextView>(R.id.leadId).text = lead.leadId ?: ""
                itemView.findViewById<TextView>(R.id.status).text = lead.status?.statusName ?: ""
                itemView.findViewById<TextView>(R.id.assignToCall).text =
                    lead.assignToCall?.name ?: ""
                itemView.findViewById<TextView>(R.id.location).text = lead.location ?: ""
                // updatedAt is interpolated as is, so a null value shows as "Updated: null".
                itemView.findViewById<AppCompatTextView>(R.id.updatedAtLead).text =
                    "Updated: ${lead.updatedAt}"
                itemView.setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }
            }
        }

        /**
         * Binds a timeline entry. It sets no click listener, so timeline rows do not report
         * clicks.
         */
        fun bindLeadTimeLine() {
            val model = (dataList[this.layoutPosition] as? LeadTimeLineModel)
            model?.let { lead ->
                itemView.findViewById<AppCompatTextView>(R.id.timeLineStatus).text =
                    lead.status?.statusName ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.createdByName).text =
                    lead.createdBy?.name ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.remark).text = lead.remark ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.createdAT).text =
                    "Created: ${lead.createdAt}"
            }
        }

        /**
         * Binds a full order row in a fixed order: text fields, refund block, badges, OTP, service
         * preferences, layout pin, remarks band, action button, order type with payment markers,
         * paging, then listeners. Later steps overwrite only the views they touch.
         */
        fun bindOrder() {
            val model = (dataList[this.layoutPosition] as? OrderModel)
            model?.let { order ->
                itemView.findViewById<AppCompatTextView>(R.id.carBrand).text =
                    "${order.car?.carTbl?.brand?.name ?: ""} ${order.car?.carTbl?.model?.name ?: ""}"
                itemView.findViewById<AppCompatTextView>(R.id.orderStatus).text =
                    order.status?.status ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.orderId).text = order.orderId ?: ""
                itemView.findViewById<AppCompatTextView>(R.id.regNumber).text =
                    order.car?.registrationNo ?: ""

                // The OTP text is always filled, even when hidden; its visibility comes from
                // user.otpShow below.
                itemView.findViewById<TextView>(R.id.ivOtpPopup).text = order.user?.otpCode

                // The refund title and amount show only when refundorderData has a non-empty
                // amount. A null refundorderData counts as empty.
                if (order.refundorderData?.amount.isNullOrEmpty()) {

                    itemView.findViewById<AppCompatTextView>(R.id.tvRefundTitle).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.tvRefund).visibility =
                        View.GONE

                } else {

                    itemView.findViewById<AppCompatTextView>(R.id.tvRefundTitle).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvRefund).visibility =
                        View.VISIBLE

                    itemView.findViewById<AppCompatTextView>(R.id.tvRefund).text =
                        context.getString(R.string.text_symbol) + " " + order.refundorderData?.amount


                }

                // The same link reads show-all-remarks when order_change_status is non-null and
                // share-on-WhatsApp otherwise. Its click is forwarded like the others, so the
                // receiver must check the order to know which action was shown.
                if (order.order_change_status != null) {
                    itemView.findViewById<TextView>(R.id.tvShowAllRemarks).text =
                        context.getString(R.string.tex_show_all_remark)
                } else {
                    itemView.findViewById<TextView>(R.id.tvShowAllRemarks).text =
                        context.getString(R.string.share_on_whatsApp)
                }

                // tvSubscribed shows one badge, chosen by precedence: amc_text, then obdText, then
                // warranty_added_text. Example: an order with both obdText and warranty_added_text
                // shows the OBD badge with its icon, and the warranty text goes to tvWarranty
                // through checkWarrantyAdded.
                if (!order.amc_text.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvSubscribed).text = order.amc_text
                    itemView.findViewById<TextView>(R.id.tvSubscribed).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_subscribed_user)
                    itemView.findViewById<TextView>(R.id.tvSubscribed)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    checkWarrantyAdded(itemView, order.warranty_added_text)
                } else if (!order.obdText.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvSubscribed).text = order.obdText
                    itemView.findViewById<TextView>(R.id.tvSubscribed).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_obd_user)
                    itemView.findViewById<TextView>(R.id.tvSubscribed).setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.drawable.ic_beenhere), null, null, null
                        )
                    checkWarrantyAdded(itemView, order.warranty_added_text)
                } else if (!order.warranty_added_text.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvSubscribed).text =
                        order.warranty_added_text
                    itemView.findViewById<TextView>(R.id.tvSubscribed).background =
                        ContextCompat.getDrawable(context, R.drawable.bg_obd_user)
                    itemView.findViewById<TextView>(R.id.tvSubscribed)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    itemView.findViewById<TextView>(R.id.tvWarranty).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvWarranty).visibility = View.GONE
                }

                // Only otpShow == 1 shows the popup; a null user or any other value hides it.
                if (order.user?.otpShow == 1) {
                    itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.GONE
                }
                // These four service-preference strings drive both the layout choice below and the
                // clServiceBuddy block.
                val serviceBuddy = order.preferredServiceBuddy
                val nonServiceBuddy = order.nonPreferredServiceBuddy
                val workshop = order.preferred_workshop
                val nonWorkshop = order.non_preferred_workshop
                // When the refund remark, both escalation remarks and all four preferences are
                // absent, showView pins a bottom view to the parent with margin 20; otherwise
                // hideView clears that pin. Either helper picks its view from tvAssignDriver's
                // visibility at this point, and this bind only sets that visibility further down.
                // So the value read is the one left by the previous bind or by the layout.
                if (order.refundorderData?.remark.isNullOrEmpty() && order.orderEscationRemarks.isNullOrEmpty() && order.ccEscalationRemark.isNullOrEmpty() && serviceBuddy.isNullOrEmpty() && nonServiceBuddy.isNullOrEmpty() && workshop.isNullOrEmpty() && nonWorkshop.isNullOrEmpty()) {
                    (showView(
                        order,
                        itemView,
                        20,
                        itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).visibility
                    ))
                } else {
                    (hideView(
                        order,
                        itemView,
                        itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).visibility
                    ))
                }

                // The block and divider show if any of the four preferences is set. All four
                // preference views are hidden first, so a recycled row never keeps labels from its
                // previous order.
                if (serviceBuddy.isNullOrEmpty() && nonServiceBuddy.isNullOrEmpty() && workshop.isNullOrEmpty() && nonWorkshop.isNullOrEmpty()) {
                    itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility =
                        View.GONE
                    itemView.findViewById<View>(R.id.dividerOrder).visibility = View.GONE
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility =
                        View.VISIBLE
                    itemView.findViewById<View>(R.id.dividerOrder).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvServiceBuddy).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvServiceBuddyName).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvServiceWorkshop).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvServiceWorkshopName).visibility =
                        View.GONE
                    // Preferred entries are written first, in black with a thumbs-up.
                    // Non-preferred ones below overwrite the same two views in red with a
                    // thumbs-down. Example: an order with both serviceBuddy and nonServiceBuddy
                    // shows only the non-preferred name.
                    if (!serviceBuddy.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvServiceBuddyName).text = serviceBuddy
                        itemView.findViewById<TextView>(R.id.tvServiceBuddyName).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).text =
                            context.getString(R.string.text_service_buddy)
                        itemView.findViewById<TextView>(R.id.tvServiceBuddyName)
                            .setTextColor(ContextCompat.getColor(context, R.color.black))
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy)
                            .setTextColor(ContextCompat.getColor(context, R.color.black))
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(context, R.drawable.ic_thumb_up_alt_black_24_dp_2),
                                null,
                                null,
                                null
                            )
                    }

                    // The preferred workshop uses the tvServiceWorkshop pair, separate from the
                    // service buddy pair, so a buddy and a workshop can both show.
                    if (!workshop.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshopName).text = workshop
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshopName).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop).text =
                            context.getString(R.string.text_prefered_workshop)
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshopName)
                            .setTextColor(ContextCompat.getColor(context, R.color.black))
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop)
                            .setTextColor(ContextCompat.getColor(context, R.color.black))

                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(context, R.drawable.ic_thumb_up_alt_black_24_dp_2),
                                null,
                                null,
                                null
                            )
                    }
                    // Writes into the same views as the preferred service buddy, replacing its
                    // text, colour and icon.
                    if (!nonServiceBuddy.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvServiceBuddyName).text =
                            nonServiceBuddy
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).text =
                            context.getString(R.string.text_non_prefered_service_buddy)
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(context, R.drawable.ic_thumb_down_red),
                                null,
                                null,
                                null
                            )
                        itemView.findViewById<TextView>(R.id.tvServiceBuddyName)
                            .setTextColor(ContextCompat.getColor(context, R.color.red))
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy)
                            .setTextColor(ContextCompat.getColor(context, R.color.red))
                        itemView.findViewById<TextView>(R.id.tvServiceBuddy).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvServiceBuddyName).visibility =
                            View.VISIBLE
                    }

                    // The same overwrite rule applies to the workshop pair.
                    if (!nonWorkshop.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshopName).text =
                            nonWorkshop
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop).text =
                            context.getString(R.string.text_non_prefered_workshop)
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshopName).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop)
                            .setTextColor(ContextCompat.getColor(context, R.color.red))
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshopName)
                            .setTextColor(ContextCompat.getColor(context, R.color.red))
                        itemView.findViewById<TextView>(R.id.tvServiceWorkshop)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_thumb_down_red
                                ), null, null, null
                            )
                    }
                }

                // Uses the same image source and placeholder as the health-card row.
                Glide.with(context)
                    .load(order.car?.carTbl?.model?.imagePath).placeholder(R.drawable.logo_new_02)
                    .into(itemView.findViewById(R.id.ivCarImage))
                itemView.findViewById<AppCompatTextView>(R.id.garageName).text =
                    order.garage?.name ?: ""
                // regNumber and tvOrderType are forced visible and tvPickupDate hidden on every
                // bind, whatever the row held before.
                itemView.findViewById<AppCompatTextView>(R.id.regNumber).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvOrderType).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPickupDate).visibility = View.GONE

                itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text =
                    "Updated at ${
                        CommonUtils.getFormattedDateToServer(
                            "dd-MM-yyyy hh:mm a",
                            order.updatedAt
                        )
                    }"


                // Escalation remarks take priority; with none, a refund remark alone still shows
                // the band. Both cases use brandColor_low and the same click-to-see text.
                if (order.orderEscationRemarks.isNullOrEmpty() && order.ccEscalationRemark.isNullOrEmpty()) {

                    if (order.refundorderData?.remark.isNullOrEmpty()) {
                        itemView.findViewById<FrameLayout>(R.id.flBackground).visibility = View.GONE
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.flBackground).visibility =
                            View.VISIBLE
                        itemView.findViewById<FrameLayout>(R.id.flBackground)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    context, R.color.brandColor_low
                                )
                            )
                        itemView.findViewById<TextView>(R.id.tvEscRemarks).text =
                            context.getString(R.string.text_click_to_see_remarks)
                    }


                } else {
                    itemView.findViewById<FrameLayout>(R.id.flBackground).visibility = View.VISIBLE
                    itemView.findViewById<FrameLayout>(R.id.flBackground)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                context, R.color.brandColor_low
                            )
                        )
                    itemView.findViewById<TextView>(R.id.tvEscRemarks).text =
                        context.getString(R.string.text_click_to_see_remarks)
                }


                // The literal 50 equals READY_FOR_DELIVERY. In that count, the drop-OTP button
                // shows when drop_otp is above 0.
                if (countType == 50 && order.drop_otp > 0) {
                    itemView.findViewById<TextView>(R.id.tvDropOtp).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvDropOtp).visibility = View.GONE
                }

                // The action button and its title depend on countType. In count 50 with
                // arrivalMode 1, the button shows, titled with the driver's name when there is
                // one. For AMC with isMilesActivated, its text depends on isAmcPrepaid. For
                // PAID_CANCELED with is_refunded, it reads refund only. In every other case both
                // views are hidden.
                if (countType == 50 && order.arrivalMode == 1) {
                    if (order.leadDriver?.driver?.name.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvAssignedDriverTitle).visibility =
                            View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.tvAssignedDriverTitle).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvAssignedDriverTitle).text =
                            order.leadDriver?.driver?.name
                    }
                    itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).visibility =
                        View.VISIBLE
                } else {
                    // Example: countType AMC with isMilesActivated true and isAmcPrepaid false
                    // gives the send-payment-link text.
                    if (countType == AMC && order.isMilesActivated) {
                        itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).visibility =
                            View.VISIBLE
                        if (order.isAmcPrepaid) {
                            itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).text =
                                context.getString(R.string.text_activate_membership)
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).text =
                                context.getString(R.string.text_send_Payment_Link)
                        }

                    } else if (countType == PAID_CANCELED && order.is_refunded) {
                        itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).visibility =
                            View.VISIBLE
                        itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).text =
                            context.getString(R.string.text_refund_only)
                    } else {
                        itemView.findViewById<TextView>(R.id.tvAssignedDriverTitle).visibility =
                            View.GONE
                        itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver).visibility =
                            View.GONE
                    }
                }


                // For non-insurance orders, fleetType "0" is labelled B2B, and any other value,
                // including null, is labelled retail.
                if (order.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                    if (order.fleetlList?.fleetType == "0") {
                        itemView.findViewById<TextView>(R.id.tvOrderType).text =
                            context.getString(R.string.text_B2B_Order)
                    } else {
                        itemView.findViewById<TextView>(R.id.tvOrderType).text =
                            context.getString(R.string.text_Retail_Order)
                    }

                    // The options button is hidden only in the SOS_CANCEL_ORDER count; insurance
                    // orders always show it.
                    if (countType == SOS_CANCEL_ORDER) {
                        itemView.findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivOptions).visibility = View.VISIBLE
                    }

                    if (order.prepaid_payments != 1) {
                        itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.GONE
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.VISIBLE
                    }

                    if (!order.transactionAmount.isNullOrEmpty() && order.transactionAmount != "0") {
                        itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvPaidAmount).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvPaidAmount).text =
                            context.getString(R.string.text_symbol) + order.transactionAmount
                        itemView.findViewById<TextView>(R.id.tvPaid).text = order.paymentStatus
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvPaidAmount).visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.ivOptions).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvOrderType).text =
                        context.getString(R.string.text_insurance_type_order)
                    itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.GONE
                }

                // Count 1230 never triggers paging from order rows. Otherwise the rule matches the
                // health-card row.
                if (countType != 1230) {
                    if (hitPagination) {
                        if (layoutPosition == dataList.size - 1) {
                            pagination.nextPage(dataList.size)
                        }
                    }
                }

                // These targets share one listener, and each reports the clicked view and the
                // position at click time.
                itemView.setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }

                itemView.findViewById<ImageView>(R.id.ivWhatsAppp).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }

                itemView.findViewById<TextView>(R.id.tvShowAllRemarks).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }

                itemView.findViewById<AppCompatTextView>(R.id.tvAssignDriver)
                    .setOnClickListener {
                        recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                    }

                itemView.findViewById<TextView>(R.id.tvDropOtp).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition)
                }

                itemView.findViewById<FrameLayout>(R.id.flBackground).setOnClickListener {
                    escalationRemarks.showRemarks(
                        adapterPosition, order.orderEscationRemarks, false
                    )
                }

                // The popup is built fresh on each click from the item at that moment.
                itemView.findViewById<ImageView>(R.id.ivOptions).setOnClickListener {
                    openOptionsMenu(layoutPosition, it)
                }

                // Toggles the OTP popup and writes otpShow back to the user model, so a later
                // rebind of this order keeps the choice.
                itemView.findViewById<ImageView>(R.id.ivOtp).setOnClickListener {
                    if (itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility == View.VISIBLE) {
                        itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.GONE
                        order.user?.otpShow = 0
                    } else {
                        itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.VISIBLE
                        order.user?.otpShow = 1
                    }
                }

            }
        }

        /**
         * Inflates order_menu, and a helper adjusts one item's title or enabled state. Every item
         * that does not apply to the order's status is then removed, and a supported choice is
         * forwarded to selectedOptionMenu. The cast assumes the row holds an OrderModel.
         */
        private fun openOptionsMenu(layoutPosition: Int, view: View) {
            val popupMenu = PopupMenu(context, view)
            val model = (dataList[layoutPosition] as OrderModel)
            // fleetId is compared as a string against a fixed set of ids further down.
            val fleetTypeList = model.fleetId
            popupMenu.menuInflater.inflate(R.menu.order_menu, popupMenu.menu)

            // Insurance logins skip the status branches. Of the ids the click handler forwards,
            // only sendReview remains; the sendJobCard item that isJobCardUpdate adjusts is then
            // removed.
            if (crType == AppENUM.LoginType.INSURANCE) {
                isJobCardUpdate(layoutPosition, popupMenu).apply {
                    removeItem(R.id.sendJobCard)
                    removeItem(R.id.sendEstimate)
                    removeItem(R.id.wip)
                    removeItem(2131362867)
                    removeItem(R.id.complete)
                    removeItem(R.id.generateBill)
                    removeItem(R.id.sendBillToCst)
                    removeItem(R.id.estApproved)
                    removeItem(R.id.enterDeliveryDate)
                    removeItem(R.id.menu_pickup_completed)
                    removeItem(R.id.menu_assign_to)
                    removeItem(R.id.menu_RFD)
                }
            } else {
                // Branches on statusId. Each branch lists the items it removes, so whatever is
                // left is what that status offers.
                when (model.statusId) {
                    // At the workshop, the forwarded items left are sendJobCard, enabled only when
                    // a job card is saved, and assign, for Cluster CR users only. sendJobCard is
                    // also removed for the listed fleet ids.
                    AT_WORKSHOP -> {
                        isJobCardUpdate(layoutPosition, popupMenu).apply {
                            removeItem(R.id.estApproved)
                            removeItem(2131362867)
                            removeItem(R.id.sendBillToCst)
                            removeItem(R.id.wip)
                            removeItem(R.id.complete)
                            removeItem(R.id.sendReview)
                            removeItem(R.id.sendEstimate)
                            removeItem(R.id.generateBill)
                            removeItem(R.id.enterDeliveryDate)
                            removeItem(R.id.menu_RFD)
                            removeItem(R.id.menu_pickup_completed)

                            // Example: fleetId "73" matches only when fleetType is "0", while "74"
                            // matches whatever the fleetType is.
                            if ((model.fleetlList?.fleetType.equals("0", true) && fleetTypeList == "73") ||
                                (fleetTypeList == "74")
                                || (fleetTypeList == "94")
                                || (fleetTypeList == "96")
                                || (fleetTypeList == "97")
                                || (fleetTypeList == "98")
                                || (fleetTypeList == "298")
                                || (fleetTypeList == "299")
                                || (fleetTypeList == "300")
                                || (fleetTypeList == "301")
                                || (fleetTypeList == "302")
                                || (fleetTypeList == "303")
                            ) {
                                removeItem(R.id.sendJobCard)
                            }
                            removeAssignToMenu(this)
                        }

                    }
                    // Estimate sent: only estApproved, set up by isEstimateApproved, and the
                    // Cluster CR assign item can remain. The same fleet id set removes
                    // estApproved.
                    ESTIMATE_SENT -> {
                        isEstimateApproved(layoutPosition, popupMenu).apply {
                            removeItem(R.id.wip)
                            removeItem(R.id.complete)
                            removeItem(R.id.sendJobCard)
                            removeItem(R.id.sendEstimate)
                            removeItem(2131362867)
                            removeItem(R.id.generateBill)
                            removeItem(R.id.sendBillToCst)
                            removeItem(R.id.enterDeliveryDate)
                            removeItem(R.id.sendReview)
                            removeItem(R.id.menu_pickup_completed)
                            removeItem(R.id.menu_RFD)

                            if ((model.fleetlList?.fleetType.equals("0", true) && fleetTypeList == "73") ||
                                (fleetTypeList == "74")
                                || (fleetTypeList == "94")
                                || (fleetTypeList == "96")
                                || (fleetTypeList == "97")
                                || (fleetTypeList == "98")
                                || (fleetTypeList == "298")
                                || (fleetTypeList == "299")
                                || (fleetTypeList == "300")
                                || (fleetTypeList == "301")
                                || (fleetTypeList == "302")
                                || (fleetTypeList == "303")
                            ) {
                                removeItem(R.id.estApproved)
                            }
                            removeAssignToMenu(this)
                        }

                    }
                    // Diagnostic complete leaves sendEstimate, enterDeliveryDate and the Cluster
                    // CR assign item. sendEstimate is removed for the same fleet id set.
                    DIAGNOSTIC_COMPLETE -> {

                        isEstimateUpdate(layoutPosition, popupMenu).apply {
                            removeItem(R.id.wip)
                            removeItem(R.id.complete)
                            removeItem(R.id.sendJobCard)
                            removeItem(R.id.sendReview)
                            removeItem(R.id.generateBill)
                            removeItem(R.id.sendBillToCst)
                            removeItem(2131362867)
                            removeItem(R.id.estApproved)
                            removeItem(R.id.menu_pickup_completed)
                            removeItem(R.id.menu_RFD)

                            if ((model.fleetlList?.fleetType.equals("0", true) && fleetTypeList == "73") ||
                                (fleetTypeList == "74")
                                || (fleetTypeList == "94")
                                || (fleetTypeList == "96")
                                || (fleetTypeList == "97")
                                || (fleetTypeList == "98")
                                || (fleetTypeList == "298")
                                || (fleetTypeList == "299")
                                || (fleetTypeList == "300")
                                || (fleetTypeList == "301")
                                || (fleetTypeList == "302")
                                || (fleetTypeList == "303")
                            ) {
                                removeItem(R.id.sendEstimate)
                            }
                            removeAssignToMenu(this)
                        }

                    }
                    // Work in progress leaves generateBill, which isGenerateBill enables only once
                    // the estimate is approved, plus the Cluster CR assign item.
                    WORK_IN_PROGRESS -> {
                        isGenerateBill(layoutPosition, popupMenu).apply {
                            removeItem(R.id.wip)
                            removeItem(R.id.complete)
                            removeItem(R.id.sendReview)
                            removeItem(R.id.sendJobCard)
                            removeItem(R.id.sendEstimate)
                            removeItem(R.id.sendBillToCst)
                            removeItem(2131362867)
                            removeItem(R.id.estApproved)
                            removeItem(R.id.enterDeliveryDate)
                            removeItem(R.id.menu_pickup_completed)
                            removeItem(R.id.menu_RFD)
                            removeAssignToMenu(this)
                        }

                    }
                    // Both statuses share completedAndDelivered.
                    DELIVERED, COMPLETED -> {
                        completedAndDelivered(popupMenu, layoutPosition)
                    }
                    // Ready for delivery leaves complete, set up by isPaymentComplete, and
                    // sendBillToCst; the assign item is always removed here.
                    READY_FOR_DELIVERY -> {
                        isPaymentComplete(popupMenu, layoutPosition).apply {
                            removeItem(R.id.sendReview)
                            removeItem(R.id.wip)
                            removeItem(R.id.estApproved)
                            removeItem(2131362867)
                            removeItem(R.id.sendEstimate)
                            removeItem(R.id.sendJobCard)
                            removeItem(R.id.generateBill)
                            removeItem(R.id.enterDeliveryDate)
                            removeItem(R.id.menu_RFD)
                            removeItem(R.id.menu_pickup_completed)
                            removeItem(R.id.menu_assign_to)
                        }

                    }
                    // Pickup completed leaves menu_pickup_completed, disabled when the garage has
                    // ordering disabled, plus the Cluster CR assign item.
                    PICKUP_COMPLETED -> {
                        isNewOrder(popupMenu).apply {
                            removeItem(R.id.wip)
                            removeItem(R.id.complete)
                            removeItem(R.id.sendReview)
                            removeItem(R.id.sendJobCard)
                            removeItem(R.id.estApproved)
                            removeItem(2131362867)
                            removeItem(R.id.sendEstimate)
                            removeItem(R.id.generateBill)
                            removeItem(R.id.sendBillToCst)
                            removeItem(R.id.enterDeliveryDate)
                            removeItem(R.id.menu_RFD)

                            // menu_pickup_completed is not removed in this branch, so findItem
                            // returns it here.
                            if (model.garage?.orderingDisabled == true) {
                                findItem(R.id.menu_pickup_completed).isEnabled = false
                            }
                            removeAssignToMenu(this)
                        }
                    }
                    // New orders leave complete, which isNewOrder disables and retitles to
                    // fill-inventory-first, plus the Cluster CR assign item.
                    NEW_ORDER -> {
                        isNewOrder(popupMenu).apply {
                            removeItem(R.id.estApproved)
                            removeItem(R.id.sendReview)
                            removeItem(R.id.wip)
                            removeItem(2131362867)
                            removeItem(R.id.sendJobCard)
                            removeItem(R.id.generateBill)
                            removeItem(R.id.sendEstimate)
                            removeItem(R.id.sendBillToCst)
                            removeItem(R.id.enterDeliveryDate)
                            removeItem(R.id.menu_RFD)
                            removeItem(R.id.menu_pickup_completed)
                            removeAssignToMenu(this)
                        }
                    }

                    else -> {
                        // Any other status, including null, leaves only menu_pickup_completed
                        // among the forwarded items, with no helper adjusting it.
                        popupMenu.menu.apply {
                            removeItem(R.id.wip)
                            removeItem(R.id.complete)
                            removeItem(R.id.sendReview)
                            removeItem(R.id.estApproved)
                            removeItem(2131362867)
                            removeItem(R.id.sendJobCard)
                            removeItem(R.id.sendEstimate)
                            removeItem(R.id.generateBill)
                            removeItem(R.id.sendBillToCst)
                            removeItem(R.id.enterDeliveryDate)
                            removeItem(R.id.menu_RFD)
                            removeItem(R.id.menu_assign_to)
                        }
                    }
                }
            }

            // Only the listed ids are forwarded, and only when arrivalMode is non-null; otherwise
            // the click is consumed and nothing is sent.
            popupMenu.setOnMenuItemClickListener { item ->
                when (item?.itemId) {
                    R.id.menu_assign_to, R.id.wip, R.id.estApproved, R.id.sendEstimate, R.id.complete, R.id.sendReview, R.id.menu_RFD, R.id.menu_pickup_completed, R.id.sendJobCard, R.id.generateBill, R.id.enterDeliveryDate, R.id.sendBillToCst, 2131362867 -> {
                        // The order is fetched again at click time, using the position captured
                        // when the menu opened.
                        val modelOrder = (dataList[layoutPosition] as OrderModel)
                        modelOrder.arrivalMode?.let { mode ->
                            selectedOptionMenu.selectOptionMenu(
                                item.itemId, modelOrder.orderId, mode, layoutPosition
                            )
                        }
                    }

                    else -> {}
                }
                // Returning true marks every click as handled, including ids not in the list.
                true
            }
            popupMenu.show()
        }

        /**
         * Builds the delivered/completed menu by removing complete and most actions, which leaves
         * sendReview and, in most cases, wip. The raw-id item stays only in count 111.
         */
        private fun completedAndDelivered(popupMenu: PopupMenu, layoutPosition: Int) {

            isPaymentComplete(popupMenu, layoutPosition).apply {
                removeItem(R.id.estApproved)
                removeItem(R.id.complete)
                removeItem(R.id.menu_RFD)
                removeItem(R.id.sendJobCard)

                // Example: countType 111 keeps the raw-id item; any other countType removes it.
                if (!(countType == 111)) {
                    removeItem(2131362867)
                }

                removeItem(R.id.sendBillToCst)
                removeItem(R.id.sendEstimate)
                removeItem(R.id.generateBill)
                removeItem(R.id.enterDeliveryDate)
                removeItem(R.id.menu_pickup_completed)
                removeItem(R.id.menu_assign_to)

                // Decides wip by login. A blank crType keeps wip; a non-blank crType drops it only
                // when userType is exactly CR, ignoring case, so Cluster CR keeps it. menu_RFD is
                // already removed above in every case.
                if (crType.isNullOrBlank()) {
                    removeItem(R.id.menu_RFD)
                } else if (crType == AppENUM.LoginType.INSURANCE) {
                    removeItem(R.id.menu_RFD)

                } else {
                    if (userType.equals("CR", ignoreCase = true)) {
                        removeItem(R.id.menu_RFD)
                        removeItem(R.id.wip)
                    }
                }

            }

        }

        /**
         * Only orders whose fleetType is not "0" have estApproved adjusted. For "0", the item
         * keeps its inflated defaults.
         */
        private fun isEstimateApproved(layoutPosition: Int, popupMenu: PopupMenu): Menu {
            val model = (dataList[layoutPosition] as OrderModel)
            val sendEstimateToCST = model.sendEstimateToCST
            val estimateApproved = model.estimateApproved

            return popupMenu.menu.apply {
                val itemView = findItem(R.id.estApproved)
                if (model.fleetlList?.fleetType != "0") {

                    // Example: estimateApproved 0 with sendEstimateToCST 1 gives an enabled
                    // approve item. sendEstimateToCST 0 disables it with the pending title, and
                    // estimateApproved 1 disables it as already approved.
                    if (estimateApproved != 1) {
                        if (sendEstimateToCST != 1) {
                            itemView.title = context.getString(R.string.text_est_send_pending)
                            itemView.isEnabled = false

                        } else {
                            itemView.title = context.getString(R.string.text_estimate_approved_only)
                            itemView.isEnabled = true
                        }

                    } else {
                        itemView.title = context.getString(R.string.text_estimate_approved_only)
                        itemView.isEnabled = false
                    }

                }
            }
        }

        /**
         * Status ids "90", "60" and "1400" disable complete and retitle it completed; any other
         * id, or a null status, enables it. The id checked here is the string on status, not the
         * statusId used to choose the branch.
         */
        private fun isPaymentComplete(popupMenu: PopupMenu, layoutPosition: Int): Menu {
            val menu = popupMenu.menu.apply {
                val itemView = findItem(R.id.complete)
                val model = (dataList[layoutPosition] as OrderModel)
                when (model.status?.id) {
                    "90", "60", "1400" -> {
                        itemView.isEnabled = false
                        itemView.title = context.getString(R.string.completed)
                    }
                    else -> {
                        itemView.isEnabled = true
                        itemView.title = context.getString(R.string.complete)
                    }
                }
            }
            return menu
        }

        /**
         * sendJobCard is enabled only when jobCardSaved is 1; the title is the same either way.
         */
        private fun isJobCardUpdate(layoutPosition: Int, popupMenu: PopupMenu): Menu {
            val model = (dataList[layoutPosition] as OrderModel)
            val jobCardSaved = model.jobCardSaved
            val menu = popupMenu.menu.apply {
                val itemView = findItem(R.id.sendJobCard)
                if (jobCardSaved == 1) {
                    itemView.isEnabled = true
                    itemView.title = context.getString(R.string.send_to_customer)
                } else {
                    itemView.isEnabled = false
                    itemView.title = context.getString(R.string.send_to_customer)
                }
            }
            return menu
        }

        /**
         * For a fleetType other than "0", sendEstimate is enabled exactly when sendEstimateEnabled
         * is 1; for "0" it is left as inflated.
         */
        private fun isEstimateUpdate(layoutPosition: Int, popupMenu: PopupMenu): Menu {
            val model = dataList[layoutPosition] as OrderModel
            val sendEstimateEnabled = model.sendEstimateEnabled

            val menu = popupMenu.menu.apply {
                val itemView = findItem(R.id.sendEstimate)
                if (model.fleetlList?.fleetType != "0") {
                    if (sendEstimateEnabled == 1) {
                        itemView.isEnabled = true
                    } else {
                        itemView.isEnabled = false
                    }
                }
            }
            return menu
        }

        /**
         * generateBill follows estimateApproved == 1, except for fleetType "0", where it is left
         * as inflated.
         */
        private fun isGenerateBill(layoutPosition: Int, popupMenu: PopupMenu): Menu {
            val model = (dataList[layoutPosition] as OrderModel)
            val estimateApproved = model.estimateApproved
            val menu = popupMenu.menu.apply {
                val itemView = findItem(R.id.generateBill)

                if (model.fleetlList?.fleetType != "0") {
                    itemView.isEnabled = estimateApproved == 1

                }
            }
            return menu
        }

        /**
         * Always disables complete and retitles it with the fill-inventory message.
         */
        private fun isNewOrder(popupMenu: PopupMenu): Menu {
            return popupMenu.menu.apply {
                val itemView = findItem(R.id.complete)
                itemView.isEnabled = false
                itemView.title = context.getString(R.string.text_fill_inventory_first)
            }
        }

    }

    /**
     * Shows tvWarranty with the blue left background when there is text, and hides it otherwise.
     * It is called only from the AMC and OBD badge branches of bindOrder.
     */
    private fun checkWarrantyAdded(view: View, warrantyText: String?) {
        if (warrantyText.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.tvWarranty).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tvWarranty).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvWarranty).text = warrantyText
            view.findViewById<TextView>(R.id.tvWarranty)
                .setBackground(ContextCompat.getDrawable(context, R.drawable.bg_blue_left))
            view.findViewById<TextView>(R.id.tvWarranty)
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Every bucket target reports the clicked view with the position fixed at bind time. The
     * receiver tells btnAssignDriver, the row, location, remarks and WhatsApp apart by id, so the
     * layout must contain all five views.
     */
    private fun setDelayPickupClickListener(itemView: View, layoutPosition: Int) {
        itemView.findViewById<AppCompatButton>(R.id.btnAssignDriver).setOnClickListener { view ->
            recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition)
        }

        itemView.findViewById<ConstraintLayout>(R.id.clConfirmedDelayBucket)
            .setOnClickListener { view ->
                recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition)
            }

        itemView.findViewById<ImageView>(R.id.ivLocation).setOnClickListener { view ->
            recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition)
        }

        itemView.findViewById<TextView>(R.id.tvRemarks).setOnClickListener { view ->
            recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition)
        }
        itemView.findViewById<ImageView>(R.id.ivWhatsApp).setOnClickListener { view ->
            recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition)
        }
    }

    /**
     * Keeps the assign item only for userType "Cluster CR" in any case; a null userType removes
     * it.
     */
    private fun removeAssignToMenu(menu: Menu) {
        if (!userType.equals("Cluster CR", ignoreCase = true)) {
            menu.removeItem(R.id.menu_assign_to)
        }
    }

    /**
     * Pins one of two views, chosen by the given tvAssignDriver visibility, to the parent bottom
     * with the given margin in pixels. Cloning first keeps every other constraint of the
     * container.
     */
    private fun showView(
        item: OrderModel, itemView: View, margin: Int, visibility: Int
    ) {
        ConstraintSet().apply {
            clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
            if (visibility == View.VISIBLE) {
                connect(
                    2131363641, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin
                )
            } else {
                connect(
                    2131362727,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    margin
                )
            }
            applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
        }
    }

    /**
     * Pins the health action card to the parent bottom. It pairs with hideHealthCardView, which
     * clears that same link.
     */
    private fun showHealthCardView(itemView: View, margin: Int) {
        ConstraintSet().apply {
            clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
            connect(
                R.id.card_health_action, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin
            )
            applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
        }
    }

    /**
     * Counterpart of showView: it clears the bottom link of the same view that showView would pin
     * for that visibility, so both must keep choosing views by the same rule.
     */
    private fun hideView(
        item: OrderModel, itemView: View, visibility: Int
    ) {
        ConstraintSet().apply {
            clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
            if (visibility == View.VISIBLE) {
                clear(2131363641, ConstraintSet.BOTTOM)
            } else {
                clear(2131362727, ConstraintSet.BOTTOM)
            }
            applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
        }
    }
}
