/*
 * Turns a list of LeadModel records into RecyclerView rows, choosing between a compact lead row, a
 * larger direct-order row and a trailing pagination footer. getItemCount reserves one slot past
 * the data for the footer, getItemViewType picks the layout from isDirectOrder and key, and
 * onBindViewHolder hands the holder to bind, bindOrderUiData or bindPagination. Binding fills
 * views from the model, sends row taps to recyclerItemClickListener and remark taps to
 * escalationRemarks, and calls pagination.nextPage when the last data row binds while
 * hitPagination is set. Direct-order rows may run a per-holder countdown, which the recycle,
 * detach and attach callbacks cancel and restart. Every helper reads the context captured in
 * onCreateViewHolder, so a holder must be created before any of them runs.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.CountDownTimer
import android.provider.Contacts
import android.provider.ContactsContract.PhoneLookup
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.Pagination
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.utils.CommonUtils
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * key is compared against fixed integers throughout: it decides the layout, which time and
 * follow-up text appear, the lead-type label, the status source and the message template.
 * isDirectOrder equal to 1 switches remark checks to the order's fields and, together with key 1,
 * selects the direct-order layout. dataList is held by reference, so rows, clicks and the
 * pagination trigger all see the caller's current list contents.
 */
class LeadListAdapter(
    val userType: String?,
    private val isDirectOrder: Int,
    val key: Int,
    val dataList: MutableList<LeadModel>,
    var escalationRemarks: EscalationRemarks,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val pagination: Pagination,
    val type: String,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Written only through totalCount(Int); none of the binding code shown here reads it.
     */
    private var totalCount = 0
    /**
     * Captured from the parent in onCreateViewHolder and used by every resource lookup, Glide call
     * and intent launch, so touching it before the first holder exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * While true, the footer shows its spinner and binding the last data row requests the next
     * page; both this public var and hitPagination(Boolean) change it.
     */
    var hitPagination = false

    /**
     * An empty list reports zero items, so no lone footer appears; otherwise the extra position
     * equal to dataList.size is the footer, e.g. 10 leads give 11 items and position 10 is the
     * spinner.
     */
    override fun getItemCount(): Int {
        return if (dataList.isEmpty()) 0 else dataList.size + 1
    }

    /**
     * Dispatches on the holder's view type rather than on the position, so the footer branch never
     * indexes dataList; it receives the flag's value at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ROW -> {
                (holder as LeadListViewHolder).bind(dataList[position])
            }
            ORDER_UI_ROW -> {
                (holder as LeadListViewHolder).bindOrderUiData(dataList[position])
            }
            else -> {
                (holder as LeadListViewHolder).bindPagination(hitPagination)
            }
        }
    }

    /**
     * Every call refreshes the shared context from the parent. All three layouts share the one
     * holder class, so each bind method relies on the layout that the view type chose here having
     * the IDs it looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        this.context = parent.context
        return when (viewType) {
            ROW -> {
                LeadListViewHolder(inflater.inflate(R.layout.row_lead_listing, parent, false))
            }
            PAGINATION -> {
                LeadListViewHolder(inflater.inflate(R.layout.item_pagination_progressbar, parent, false))
            }
            ORDER_UI_ROW -> {
                LeadListViewHolder(inflater.inflate(R.layout.item_lead_list, parent, false))
            }
            else -> {
                // Any view type other than the three constants falls back to the footer layout.
                LeadListViewHolder(inflater.inflate(R.layout.item_pagination_progressbar, parent, false))
            }
        }
    }

    /**
     * One holder type serves all layouts; it doubles as the click listener for several views in a
     * row, and its timer fields let the adapter stop and resume a direct-order countdown across
     * recycling and window attachment.
     */
    inner class LeadListViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Null means no countdown belongs to this holder; onViewAttachedToWindow restarts only a
         * non-null timer, and cancelPickupTimer clears it.
         */
        var sosTimer: CountDownTimer? = null
        /**
         * Absolute wall-clock target in epoch milliseconds; the remaining time is recomputed from
         * it on every start, so a restarted timer picks up the true remaining time.
         */
        var sosEndMillis = 0L


        /**
         * Only data-row views register this listener, so layoutPosition indexes dataList; the
         * listener tells the row, invoice label and voice icon apart by the view v it receives.
         */
        override fun onClick(v: View?) {
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }

        /**
         * Fills the compact row layout; every visibility is set on both branches of each check so
         * a recycled view drops the previous lead's state.
         */
        fun bind(singleData: LeadModel) {
            // The whole row, the last-invoice label and the voice icon all route to onClick,
            // leaving the action to recyclerItemClickListener.
            itemView.setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvLastInvoiceS).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.ivVoice).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvName).text = singleData.name
            // The SMS icon passes false to openWhatsAppText, which opens the SMS composer; the
            // WhatsApp icon further down passes true.
            itemView.findViewById<ImageView>(R.id.ivSms).setOnClickListener {
                openWhatsAppText(singleData, false)
            }
            // Read once because the AMC, OBD and plain-warranty branches below all show it, either
            // in tvWarrantyLead or in tvMiles.
            var warranty_added_text = singleData?.warranty_added_text
            // The voice icon appears only when the order exists and carries a non-empty audio URL;
            // a null order hides it.
            singleData.order?.audioRemarksUrl.apply {
                if(this.isNullOrEmpty()){
                    itemView.findViewById<ImageView>(R.id.ivVoice).visibility=View.GONE
                }else{
                    itemView.findViewById<ImageView>(R.id.ivVoice).visibility=View.VISIBLE

                }
            }

            // The service-buddy box is hidden first and setPreferredNonPreferredData shows it
            // again only if at least one of the four names is non-empty, which resets a recycled
            // row. A null preferredData makes all four values null and keeps the box hidden.
            singleData.preferredData.apply {
                val itemServiceBuddy = this?.preferredServiceBuddy
                val nonPreferredServiceBuddy = this?.nonPreferredServiceBuddy
                val preferredWorkShop = this?.preferred_workshop
                val nonPreferredWorkshop = this?.non_preferred_workshop
                itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility=View.GONE
                setPreferredNonPreferredData(itemView,itemServiceBuddy,preferredWorkShop,nonPreferredServiceBuddy,nonPreferredWorkshop)
            }
            // A fresh lead gets the fresh styling; otherwise the same tag shows the
            // repeat-customer count. For example a non-fresh lead with repeatCustomer 2 shows the
            // count here and hides tvRepeatCustomerAssigned, while a fresh lead with 2 shows the
            // fresh tag here and the count in tvRepeatCustomerAssigned.
            if (singleData.is_fresh_lead()) {
                itemView.findViewById<AppCompatTextView>(R.id.tvFresh).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvFresh).background = ContextCompat.getDrawable(context, R.drawable.bg_fresh_tag)
                itemView.findViewById<AppCompatTextView>(R.id.tvFresh).setTextColor(ContextCompat.getColor(context, R.color.light_navy))
                itemView.findViewById<AppCompatTextView>(R.id.tvFresh).text = context.getString(R.string.fresh)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvFresh).visibility = View.GONE

                // isFreshTagRepeat is written onto the model itself, so it survives later binds of
                // the same lead and is what suppresses the second count tag below.
                if (singleData.repeatCustomer > 0) {
                    singleData.isFreshTagRepeat = true
                    itemView.findViewById<AppCompatTextView>(R.id.tvFresh).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvFresh).text = String.format(context.getString(R.string.text_repear_customers), singleData.repeatCustomer)
                    itemView.findViewById<AppCompatTextView>(R.id.tvFresh).background = ContextCompat.getDrawable(context, R.drawable.bg_repeat_customer)
                    itemView.findViewById<AppCompatTextView>(R.id.tvFresh).setTextColor(ContextCompat.getColor(context, R.color.berry))
                }
            }


            // Shown only when the count was not already put into the fresh tag, so the count never
            // appears twice on one row.
            if (singleData.repeatCustomer > 0 && !singleData.isFreshTagRepeat) {
                itemView.findViewById<AppCompatTextView>(R.id.tvRepeatCustomerAssigned).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvRepeatCustomerAssigned).text = String.format(context.getString(R.string.text_repear_customers), singleData.repeatCustomer)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvRepeatCustomerAssigned).visibility = View.GONE
            }

            // Passing true makes openWhatsAppText save the number as a contact if it is missing
            // and then open the chat.
            itemView.findViewById<ImageView>(R.id.ivWhatsAppp).setOnClickListener {
                openWhatsAppText(singleData, true)
            }
            // Prepaid orders show the transaction amount after the currency symbol; a null
            // transactionAmount is concatenated as the text null. A lead_payment_status of -1
            // marks the payment failed in red, and any other value, including 0, is shown as paid
            // in green.
            if (singleData.order?.is_prepaid() == 1) {
                itemView.findViewById<TextView>(R.id.tvPaidAmountOrder).text = context.getString(R.string.text_symbol) + singleData.order?.transactionAmount
                itemView.findViewById<TextView>(R.id.tvPaidAmountOrder).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPaidOrder).visibility = View.VISIBLE
                if (singleData.lead_payment_status != -1) {
                    itemView.findViewById<TextView>(R.id.tvPaidOrder).text = context.getString(R.string.text_paid_coloun)
                    itemView.findViewById<TextView>(R.id.tvPaidAmountOrder).setTextColor(ContextCompat.getColor(context, R.color.text_color_green))
                } else {
                    itemView.findViewById<TextView>(R.id.tvPaidOrder).text = context.getString(R.string.text_failed_coloun)
                    itemView.findViewById<TextView>(R.id.tvPaidAmountOrder).setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvPaidAmountOrder).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvPaidOrder).visibility = View.GONE
            }
            // Captured here for both setVisiLatLng and the location click, so the icon and the map
            // launch use the same coordinates.
            val lat = singleData.latitude
            val lng = singleData.longitude
            // The last-invoice label, which also dispatches to onClick, appears only when a
            // previous order id exists.
            if (singleData.second_last_order_id == null) {
                itemView.findViewById<TextView>(R.id.tvLastInvoiceS).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvLastInvoiceS).visibility = View.VISIBLE
            }
            // tvMiles shows the first available of AMC text, OBD text with a check icon, or
            // warranty text. In the AMC and OBD cases the warranty text goes to the separate
            // tvWarrantyLead, while in the warranty-only case it takes tvMiles and tvWarrantyLead
            // is hidden so it is not shown twice.
            val amcText = singleData.amcText
            if (!amcText.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.tvMiles).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvMiles).text = amcText
                // Drawables are cleared because a recycled view may still carry the OBD branch's
                // icon.
                itemView.findViewById<TextView>(R.id.tvMiles).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                checkWarrantyAdded(itemView,warranty_added_text)
            } else {
                val obdText = singleData.obdText
                if (!obdText.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.tvMiles).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvMiles).text = obdText
                    itemView.findViewById<TextView>(R.id.tvMiles).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_beenhere), null, null, null)
                    checkWarrantyAdded(itemView,warranty_added_text)

                } else {
                    // Warranty text is tested with isNullOrEmpty here, while checkWarrantyAdded
                    // uses isNullOrBlank, so whitespace-only text can appear in tvMiles on this
                    // path.
                    if(!warranty_added_text.isNullOrEmpty()){
                        itemView.findViewById<TextView>(R.id.tvMiles).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvMiles).text =warranty_added_text
                        itemView.findViewById<TextView>(R.id.tvMiles).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        itemView.findViewById<TextView>(R.id.tvWarrantyLead).visibility=View.GONE
                    }else{
                        itemView.findViewById<TextView>(R.id.tvMiles).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvWarrantyLead).visibility=View.GONE

                    }
                }
            }
            // Plain copies of lead fields; TextView shows null values as empty.
            itemView.findViewById<TextView>(R.id.tvLeadId).text = singleData.leadId
            itemView.findViewById<TextView>(R.id.tvMobileNo).text = singleData.mobile
            itemView.findViewById<TextView>(R.id.tvGarageName).text = singleData.garageDetails?.name
            itemView.findViewById<TextView>(R.id.tvCity).text = singleData.location
            itemView.findViewById<TextView>(R.id.ivOtpPopup).text = singleData.otp
            // Passes this holder so setVisiLatLng can apply the key and coordinate rules to its
            // location icon.
            setVisiLatLng(LeadListViewHolder@ this, lat, lng)
            itemView.findViewById<ImageView>(R.id.ivLocation).setOnClickListener {
                openMap(lat, lng)
            }
            // Popup visibility is restored from the model's otpShow flag, so a toggle made on the
            // row survives scrolling and rebinding.
            if (singleData.otpShow != 1) {
                itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.VISIBLE
            }
            // Glide shows the placeholder while loading and when the model or its image path is
            // null.
            Glide.with(context).load(singleData.carType?.model?.imagePath).placeholder(R.drawable.logo_new_02).into(itemView.findViewById<ImageView>(R.id.ivCarImageRow))
            // The OTP toggle appears only when an OTP exists and userType is not CR in any case; a
            // null userType compares unequal, so it still shows the toggle.
            if (!singleData.otp.isNullOrEmpty() && !userType.equals("CR", true)) {
                itemView.findViewById<ImageView>(R.id.ivOtpLead).setOnClickListener {
                    // Each tap flips the popup and writes the new state back to otpShow, which the
                    // rebind check above reads.
                    if (itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility == View.VISIBLE) {
                        itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.GONE
                        singleData.otpShow = 0
                    } else {
                        itemView.findViewById<TextView>(R.id.ivOtpPopup).visibility = View.VISIBLE
                        singleData.otpShow = 1
                    }
                }
                itemView.findViewById<ImageView>(R.id.ivOtpLead).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivOtpLead).visibility = View.GONE
            }
            // Missing car parts are interpolated as the text null, e.g. a known brand and year
            // with a null model show as brand null year.
            val brand = singleData.carType?.brand?.name
            val model = singleData.carType?.model?.name
            val year = singleData.carType?.carType?.name
            itemView.findViewById<TextView>(R.id.tvCarModel).text = "$brand $model $year"
            // The lead-type label is shown only for keys 9, 2, 1 and 7, using the server-supplied
            // leadText.
            if (key == 9 || key == 2 || key == 1 || key == 7) {
                singleData?.let {
                    itemView.findViewById<TextView>(R.id.tvLeadType).text = it.leadText
                }
                itemView.findViewById<TextView>(R.id.tvLeadType).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvLeadType).visibility = View.GONE
            }


            // Direct orders test the nested order's four remark fields, while other lists test the
            // lead's own fields and use customerRemarksText instead of customerOrderRemark; either
            // way the banner turns red and the tap sends the lead-level initialProblem to
            // escalationRemarks.
            if (isDirectOrder == 1 && (singleData.order?.orderEscationRemarks.isNullOrEmpty() == false || singleData.order?.initialProblem.isNullOrEmpty() == false || singleData.order?.ccEscalationRemark.isNullOrEmpty() == false || singleData.order?.customerOrderRemark.isNullOrEmpty() == false)) {
                val initialProblem = singleData.initialProblem
                itemView.findViewById<FrameLayout>(R.id.flBackgroundRemarks).setOnClickListener {
                    // adapterPosition is read when the tap happens, so the reported position
                    // follows any list changes since binding.
                    escalationRemarks.showRemarks(adapterPosition, initialProblem, true)
                }
                itemView.findViewById<FrameLayout>(R.id.flBackgroundRemarks).setBackgroundColor(ContextCompat.getColor(context, R.color.brandColor_low_red))
                itemView.findViewById<TextView>(R.id.tvRemarks).text = context.getString(R.string.text_click_to_see_remarks)
                itemView.findViewById<FrameLayout>(R.id.flBackgroundRemarks).visibility = View.VISIBLE
            } else if (isDirectOrder != 1 && (singleData?.orderEscationRemarks.isNullOrEmpty() == false || singleData?.initialProblem.isNullOrEmpty() == false || singleData?.ccEscalationRemark.isNullOrEmpty() == false || singleData?.customerRemarksText.isNullOrEmpty() == false)) {
                // Same banner behaviour as the direct-order branch, kept separate because the
                // condition reads different fields.
                val initialProblem = singleData.initialProblem
                itemView.findViewById<FrameLayout>(R.id.flBackgroundRemarks).setOnClickListener {
                    escalationRemarks.showRemarks(adapterPosition, initialProblem, true)
                }
                itemView.findViewById<FrameLayout>(R.id.flBackgroundRemarks).setBackgroundColor(ContextCompat.getColor(context, R.color.brandColor_low_red))
                itemView.findViewById<TextView>(R.id.tvRemarks).text = context.getString(R.string.text_click_to_see_remarks)
                itemView.findViewById<FrameLayout>(R.id.flBackgroundRemarks).visibility = View.VISIBLE
            } else {
                itemView.findViewById<FrameLayout>(R.id.flBackgroundRemarks).visibility = View.GONE
            }




            // Keys 8 and 5 show the order's status name, all others the lead's own status; a
            // missing status gives an empty label.
            if (key == 8 || key == 5) {
                itemView.findViewById<AppCompatTextView>(R.id.tvAssig).text = singleData.order?.statusName ?: ""

            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvAssig).text = singleData.status?.statusName ?: ""
            }


            // tvTime and tvFollowUp depend on key: key 2 shows the follow-up time, keys 1, 3 and 4
            // the pickup slot, and everything else updatedAt.
            when (key) {


                // The follow-up suffix here is added whenever the branch runs, even when
                // followUpValue is null, which then prints as null; the other branches test
                // followUpValue first.
                2 -> {
                    // A null or empty followUpTime falls back to joining followUpDate and
                    // followUpTimee and appending seconds, e.g. a time of 10:30 becomes 10:30:00
                    // before formatting.
                    if (singleData.followUpTime == null) {
                        itemView.findViewById<TextView>(R.id.tvTime).text = CommonUtils.getFormattedDateToServer("dd-MM-yyyy hh:mm a", singleData.followUpDate + " " + singleData.followUpTimee + ":00")
                    } else {
                        if (singleData.followUpTime?.isNotEmpty() == true) {
                            itemView.findViewById<TextView>(R.id.tvTime).text = CommonUtils.getFormattedDateToServer("dd-MM-yyyy hh:mm a", singleData.followUpTime!!)
                        } else {
                            itemView.findViewById<TextView>(R.id.tvTime).text = CommonUtils.getFormattedDateToServer("dd-MM-yyyy hh:mm a", singleData.followUpDate + " " + singleData.followUpTimee + ":00")
                        }
                    }
                    // Text reads the assign prefix, assignee name, then followUpValue and, when
                    // leadQuality is non-blank, a slash and the quality; prepaid leads insert a
                    // literal Prepaid here, where the other keys use the text_prepaid resource.
                    if (singleData.leadQuality != null && !singleData.leadQuality.isNullOrBlank()) {
                        if (singleData.isPrePaid() != 1) {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + singleData.followUpValue + "/" + singleData.leadQuality
                        } else {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + ",Prepaid," + singleData.followUpValue + "/" + singleData.leadQuality
                        }
                    } else {
                        if (singleData.isPrePaid() != 1) {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + singleData.followUpValue
                        } else {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + ",Prepaid," + singleData.followUpValue
                        }
                    }
                }

                // Pickup time is built from pickUpDate, pickUpTime and appended seconds before
                // formatting with the same pattern as key 2.
                1, 3, 4 -> {

                    itemView.findViewById<TextView>(R.id.tvTime).text = CommonUtils.getFormattedDateToServer("dd-MM-yyyy hh:mm a",singleData.pickUpDate+" "+singleData.pickUpTime+":00")

                    // Without a followUpValue only the assignee and, for prepaid leads, the
                    // prepaid label are shown.
                    if (singleData.followUpValue != null) {
                        if (singleData.leadQuality != null && !singleData.leadQuality.isNullOrBlank()) {
                            if (singleData.isPrePaid() != 1) {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + singleData.followUpValue + "/" + singleData.leadQuality
                            } else {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + context.getString(R.string.text_prepaid) + "," + singleData.followUpValue + "/" + singleData.leadQuality
                            }
                        } else {
                            if (singleData.isPrePaid() != 1) {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + singleData.followUpValue
                            } else {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + context.getString(R.string.text_prepaid) + "," + singleData.followUpValue
                            }
                        }
                    } else {
                        if (singleData.isPrePaid() != 1) {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name
                        } else {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + context.getString(R.string.text_prepaid)
                        }
                    }
                }
                else -> {
                    // Every key not matched above shows the record's updatedAt formatted with the
                    // shared pattern, and builds the follow-up text like keys 1, 3 and 4.
                    itemView.findViewById<TextView>(R.id.tvTime).text = CommonUtils.getFormattedDateToServer("dd-MM-yyyy hh:mm a", singleData.updatedAt)

                    if (singleData.followUpValue != null) {
                        if (singleData.leadQuality != null && !singleData.leadQuality.isNullOrBlank()) {
                            if (singleData.isPrePaid() != 1) {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + singleData.followUpValue + "/" + singleData.leadQuality
                            } else {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + context.getString(R.string.text_prepaid) + "," + singleData.followUpValue + "/" + singleData.leadQuality
                            }
                        } else {
                            if (singleData.isPrePaid() != 1) {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + singleData.followUpValue
                            } else {
                                itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + context.getString(R.string.text_prepaid) + "," + singleData.followUpValue
                            }
                        }
                    } else {
                        if (singleData.isPrePaid() != 1) {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name
                        } else {
                            itemView.findViewById<TextView>(R.id.tvFollowUp).text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + context.getString(R.string.text_prepaid)
                        }
                    }
                }
            }

            // The hex code gets a leading # before parsing; Color.parseColor throws
            // IllegalArgumentException for text it cannot read.
            if (singleData?.colorHashCode != null) {
                itemView.findViewById<FrameLayout>(R.id.flBackground)?.setBackgroundColor(Color.parseColor("#" + singleData.colorHashCode?.toString()))
            }
            // Binding the last data row asks for the page starting at the current count, e.g. 20
            // leads make position 19 call nextPage(20). It fires on every bind of that row while
            // the flag stays true, so repeats are governed through hitPagination().
            if (hitPagination && layoutPosition == (dataList.size - 1)) pagination.nextPage(dataList.size)
        }

        /**
         * The footer shows its spinner only while pagination is active; the value is read when the
         * footer binds, so a flag change appears once the footer rebinds.
         */
        fun bindPagination(hitPagination: Boolean) {
            if (hitPagination) {
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }

        /**
         * Fills the direct-order layout, which has its own view IDs for the same actions, plus the
         * SOS countdown, escalation banner and price, with constraint changes at the end that
         * depend on which blocks ended up visible.
         */
        fun bindOrderUiData(leadModel: LeadModel) {
            itemView.setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvLastInvoice).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.ivVoice).setOnClickListener(this)
            // Here the WhatsApp and SMS controls are TextViews, but they route to openWhatsAppText
            // with the same true and false flags as the compact row.
            itemView.findViewById<TextView>(R.id.ivWhatsApp).setOnClickListener {
                openWhatsAppText(leadModel, true)
            }

            leadModel.order?.audioRemarksUrl.apply {
                if(this.isNullOrEmpty()){
                    itemView.findViewById<ImageView>(R.id.ivVoice).visibility=View.GONE
                }else{
                    itemView.findViewById<ImageView>(R.id.ivVoice).visibility=View.VISIBLE

                }
            }

           // Same reset-then-show handling of the service-buddy box as in bind; the visibility it
           // leaves is read again by the constraint choice at the end.
           leadModel.preferredData.apply {
               val itemServiceBuddy = this?.preferredServiceBuddy
               val nonPreferredServiceBuddy = this?.nonPreferredServiceBuddy
               val preferredWorkShop = this?.preferred_workshop
               val nonPreferredWorkshop = this?.non_preferred_workshop
               itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility=View.GONE
               setPreferredNonPreferredData(itemView,itemServiceBuddy,preferredWorkShop,nonPreferredServiceBuddy,nonPreferredWorkshop)
           }
            if (leadModel.is_fresh_lead()) {
                itemView.findViewById<AppCompatTextView>(R.id.tvFreshDirect).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvFreshDirect).visibility = View.GONE

            }

            itemView.findViewById<TextView>(R.id.tvSMS).setOnClickListener {
                openWhatsAppText(leadModel, false)
            }

            // tvSubscribed shows the first that applies: subscription lead type, AMC text, OBD
            // text with an icon, then warranty text, following the same warranty split as bind.
            if (leadModel.leadType.equals("subscription",true)) {
                itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvSubscribed).text = context.getString(R.string.text_subscribed_user)
                itemView.findViewById<TextView>(R.id.tvSubscribed).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // Subscription leads still get their warranty text, in tvWarrantyLead.
                checkWarrantyAdded(itemView,leadModel?.warranty_added_text)
            }else{
                val amcText = leadModel.amcText
                if (!amcText.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvSubscribed).text = amcText
                    itemView.findViewById<TextView>(R.id.tvSubscribed).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    checkWarrantyAdded(itemView,leadModel?.warranty_added_text)
                } else {
                    val obdText = leadModel.obdText
                    if (!obdText.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvSubscribed).text = obdText
                        checkWarrantyAdded(itemView,leadModel?.warranty_added_text)

                        // The icon is applied after checkWarrantyAdded; they touch different
                        // views, so their order does not matter.
                        itemView.findViewById<TextView>(R.id.tvSubscribed).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_beenhere), null, null, null)
                    } else {
                        if(!leadModel.warranty_added_text.isNullOrEmpty()){
                            itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tvSubscribed).text =leadModel.warranty_added_text
                            itemView.findViewById<TextView>(R.id.tvSubscribed).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            itemView.findViewById<TextView>(R.id.tvWarrantyLead).visibility=View.GONE
                        }else{
                            itemView.findViewById<TextView>(R.id.tvSubscribed).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tvWarrantyLead).visibility=View.GONE

                        }
                    }
                }
            }
            // The last-invoice label appears only when a previous order id exists, and taps on it
            // reach onClick.
            if (leadModel.second_last_order_id == null) {
                itemView.findViewById<TextView>(R.id.tvLastInvoice).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvLastInvoice).visibility = View.VISIBLE
            }

            // The map icon stays active without a coordinate check here, unlike the compact row,
            // so missing values go to openMap as the text null.
            itemView.findViewById<TextView>(R.id.ivMapIcon).setOnClickListener {
                openMap(leadModel.latitude, leadModel.longitude)
            }
            // Unlike the compact row, the repeat count shows regardless of the fresh tag.
            if (leadModel.repeatCustomer > 0) {
                itemView.findViewById<AppCompatTextView>(R.id.tvRepeatCustomer).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvRepeatCustomer).text = String.format(context.getString(R.string.text_repear_customers), leadModel.repeatCustomer)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvRepeatCustomer).visibility = View.GONE
            }
            val brand = leadModel.carType?.brand?.name
            val model = leadModel.carType?.model?.name
            val year = leadModel.carType?.carType?.name
            itemView.findViewById<AppCompatTextView>(R.id.carBrand).text = "$brand $model $year"
            // Missing order id or registration number show as empty text.
            itemView.findViewById<AppCompatTextView>(R.id.orderId).text = leadModel.orderId ?: ""
            itemView.findViewById<AppCompatTextView>(R.id.regNumber).text = leadModel.car?.registrationNo ?: ""
            // Assignee line appears only when both the assignee and its name are present.
            if (leadModel.assignTo != null && leadModel.assignTo?.name != null) {
                itemView.findViewById<AppCompatTextView>(R.id.tvAssign).text = context.getString(R.string.assign_to) + " •" + (leadModel.assignTo?.name)
                itemView.findViewById<AppCompatTextView>(R.id.tvAssign).visibility = View.VISIBLE
            }
            // The customer name is shown only for direct orders.
            if (isDirectOrder == 1) {
                itemView.findViewById<AppCompatTextView>(R.id.userName).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.userName).text = leadModel.name
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.userName).visibility = View.GONE
            }
            Glide.with(context).load(leadModel.carType?.model?.imagePath).placeholder(R.drawable.logo_new_02).into(itemView.findViewById<ImageView>(R.id.ivCarImage))
            // The previous lead's countdown is stopped before any SOS check, so a recycled holder
            // never keeps ticking for another lead.
            cancelPickupTimer(this)
            // The timer and SOS block appear only for this source id; all other sources hide both
            // views.
            if (leadModel.sourceId != 203) {
                itemView.findViewById<TextView>(R.id.tvTimer).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.flBackgroundSOS).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvTimer).visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.flBackgroundSOS).visibility = View.VISIBLE
                // accepted_by_cr is compared as text: 1 is accepted, 0 rejected, and anything
                // else, including null, shows the generic SOS label.
                if (leadModel.accepted_by_cr == "1") {
                    itemView.findViewById<TextView>(R.id.tvSOSDetail).text = context.getString(R.string.text_sos_Accepted)
                } else if (leadModel.accepted_by_cr == "0") {
                    itemView.findViewById<TextView>(R.id.tvSOSDetail).text = context.getString(R.string.text_sos_rejected)
                } else {
                    itemView.findViewById<TextView>(R.id.tvSOSDetail).text = context.getString(R.string.text_sos_order)
                }
                itemView.findViewById<TextView>(R.id.tvSOSDetail).gravity = Gravity.CENTER
                // The row's earlier timer was cancelled above, so every bind starts a new one.
                leadModel.countDownTimer = false
                // Always true after the reset above, so every SOS bind computes a fresh end time.
                if (!leadModel.countDownTimer) {
                    // Pickup date and time plus appended seconds are parsed with a fixed pattern
                    // in the device's default time zone, e.g. a 10:00 slot is read as 10:00:00
                    // local time.
                    val dateString = "${leadModel.pickUpDate} ${leadModel.pickUpTime}:00"
                    try {
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        // A null parse result or a parse failure throws, the empty catch swallows
                        // it, and no timer starts for this bind.
                        val date = sdf.parse(dateString)!!
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        // pickupTimer holds minutes added to the slot; e.g. a 10:00 slot with
                        // pickupTimer 30 ends at 10:30. A null value leaves the end at the slot
                        // time.
                        leadModel.pickupTimer?.let {
                            calendar.add(Calendar.MINUTE, it)
                        }
                        val adjustedTimeMillis = calendar.getTimeInMillis()
                        leadModel.countDownTimer = true
                        // Counts down to the pickup time extended by the pickup timer minutes
                        sosEndMillis = adjustedTimeMillis
                        startPickupTimer(this)
                    } catch (e: Exception) {}
                }
            }
            // The escalation banner uses the order's four remark fields, so only direct orders can
            // show it in this layout; its visibility also feeds the constraint choice below.
            if (isDirectOrder == 1 && (leadModel.order?.orderEscationRemarks.isNullOrEmpty() == false || leadModel.order?.initialProblem.isNullOrEmpty() == false || leadModel.order?.ccEscalationRemark.isNullOrEmpty() == false || leadModel.order?.customerOrderRemark.isNullOrEmpty() == false)) {
                itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).visibility = View.VISIBLE
                val initialProblem = leadModel.initialProblem
                itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).setOnClickListener {
                    escalationRemarks.showRemarks(adapterPosition, initialProblem, true)
                }
                itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).setBackgroundColor(ContextCompat.getColor(context, R.color.brandColor_low_red))
                itemView.findViewById<TextView>(R.id.tvEscRemarks).text = context.getString(R.string.text_click_to_see_remarks)
            } else {
                itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).visibility = View.GONE
            }
            itemView.findViewById<AppCompatTextView>(R.id.garageName).text = leadModel.garageDetails?.billingName ?: ""
            // The garage line is hidden when the billing name is null or empty, after the text was
            // set to empty for nulls.
            leadModel.garageDetails?.billingName.apply {
                if (isNullOrEmpty()) {
                    itemView.findViewById<AppCompatTextView>(R.id.garageName).visibility = View.GONE
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.garageName).visibility = View.VISIBLE
                }
            }
            // A null order or status name is shown as the text null.
            itemView.findViewById<AppCompatTextView>(R.id.orderStatus).text = leadModel.order?.statusName.toString()
            itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text = "Pickup Slot: ${leadModel.pickUpDate} • ${leadModel.pickUpTime}"
            // SOS type and price each appear with a bullet prefix only when non-blank.
            if (!leadModel.sosType.isNullOrBlank()) {
                itemView.findViewById<AppCompatTextView>(R.id.tvsos).setText("SOS • " + leadModel.sosType)
                itemView.findViewById<AppCompatTextView>(R.id.tvsos).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvsos).visibility = View.GONE
            }
            if (!leadModel.amount.isNullOrBlank()) {
                itemView.findViewById<AppCompatTextView>(R.id.tvPrice).setText("Price • " + leadModel.amount)
                itemView.findViewById<AppCompatTextView>(R.id.tvPrice).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvPrice).visibility = View.GONE
            }
            // Follow-up line is hidden when followUpTime is null and otherwise shows the value
            // formatted by CommonUtils.formatLeadData.
            if (leadModel.followUpTime == null) {
                itemView.findViewById<AppCompatTextView>(R.id.updatedTimeOrder).visibility = View.GONE
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.updatedTimeOrder).text = "Follow Up: " + CommonUtils.formatLeadData("yyyy-MM-dd HH:mm:ss", leadModel.followUpTime)
                itemView.findViewById<AppCompatTextView>(R.id.updatedTimeOrder).visibility = View.VISIBLE
            }
            // Same prepaid rule as the compact row: lead_payment_status -1 shows failed in red,
            // any other value paid in green.
            if (leadModel.order?.is_prepaid() == 1) {
                itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPaidAmount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPaidAmount).text = context.getString(R.string.text_symbol) + leadModel.order?.transactionAmount
                // The status check is on the lead while the prepaid test and amount come from the
                // nested order.
                if (leadModel.lead_payment_status != -1) {
                    itemView.findViewById<TextView>(R.id.tvPaid).text = context.getString(R.string.text_paid_coloun)
                    itemView.findViewById<TextView>(R.id.tvPaidAmount).setTextColor(ContextCompat.getColor(context, R.color.text_color_green))
                } else {
                    itemView.findViewById<TextView>(R.id.tvPaid).text = context.getString(R.string.text_failed_coloun)
                    itemView.findViewById<TextView>(R.id.tvPaidAmount).setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                }
            } else {
                itemView.findViewById<ImageView>(R.id.ivPrepaid).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvPaidAmount).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvPaid).visibility = View.GONE
            }
            // Picks constraints for the container from the visibility just set: SOS shown and
            // escalation banner hidden anchors SOS under the follow-up line; both hidden with the
            // service box shown anchors the service box; both hidden otherwise pins the subscribed
            // and paid labels to the bottom; any other case uses hideView.
            if (itemView.findViewById<FrameLayout>(R.id.flBackgroundSOS).visibility == View.VISIBLE && itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).visibility == View.GONE) {
                // SOS block sits 12 below the follow-up time, with the bottom pins removed.
                marginFromSOS(itemView, 12)
            } else if ((itemView.findViewById<FrameLayout>(R.id.flBackgroundSOS).visibility == View.GONE) && (itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).visibility == View.GONE && itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility==View.VISIBLE)) {
                // Service box is anchored 12 below the SOS frame, which is gone in this case.
                marginFromPreferedData(itemView, 12)
            }else if ((itemView.findViewById<FrameLayout>(R.id.flBackgroundSOS).visibility == View.VISIBLE) && (itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).visibility == View.GONE && itemView.findViewById<ConstraintLayout>(R.id.clServiceBuddy).visibility==View.VISIBLE)) {
                marginFromPreferedData(itemView, 12)
            } else if (itemView.findViewById<FrameLayout>(R.id.flBackgroundSOS).visibility == View.GONE && itemView.findViewById<FrameLayout>(R.id.flBackgroundDirectOrder).visibility == View.GONE) {
                // With no SOS, banner or service box, the subscribed and paid labels are pinned to
                // the container bottom.
                marginFromWhatsAppAndLocation(itemView)
            } else {
                // The escalation banner is visible here, so SOS is attached with no gap.
                hideView(itemView)
            }
            // Same next-page trigger as bind, so either layout requests more data when its last
            // row binds.
            if (hitPagination && layoutPosition == (dataList.size - 1)) pagination.nextPage(dataList.size)
        }
    }

    /**
     * Stores the count given by the caller.
     */
    fun totalCount(totalCount: Int) {
        this.totalCount = totalCount
    }

    /**
     * Only stores the flag; rows and the footer read it when they next bind.
     */
    fun hitPagination(hitPagination: Boolean) {
        this.hitPagination = hitPagination
    }

    /**
     * The footer is exactly the position after the last lead; every other position gets the same
     * layout because the remaining test ignores position, e.g. 5 leads with isDirectOrder 1 and
     * key 1 give five ORDER_UI_ROW positions and PAGINATION at 5.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            // Tested first so the footer position never reads an item from dataList.
            position == dataList.size -> {
                PAGINATION
            }
            ((isDirectOrder == 1 && key == 1)) -> {
                ORDER_UI_ROW
            }
            else -> {
                ROW
            }
        }
    }

    /**
     * Recycling cancels the timer and nulls it, so a holder reattached for a different lead does
     * not resume the old countdown.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is LeadListViewHolder) cancelPickupTimer(holder)
    }

    /**
     * Detaching stops the ticking but keeps the timer reference, which the attach callback uses as
     * its signal to restart.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? LeadListViewHolder)?.sosTimer?.cancel()
    }

    /**
     * Reattaching restarts from sosEndMillis, so the displayed time jumps to the true remaining
     * time instead of resuming where it paused.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Holders without a timer, including rows that never bound an SOS lead, are left
        // untouched.
        if (holder is LeadListViewHolder && holder.sosTimer != null) startPickupTimer(holder)
    }

    /**
     * Cancels and forgets the timer; after this, onViewAttachedToWindow no longer restarts it.
     */
    private fun cancelPickupTimer(holder: LeadListViewHolder) {
        holder.sosTimer?.cancel()
        holder.sosTimer = null
    }

    /**
     * Any running timer is cancelled first, then a one-second timer counts down to sosEndMillis.
     * If the end time has already passed, the remaining duration is zero or negative and
     * CountDownTimer goes straight to onFinish, showing 00:00.
     */
    private fun startPickupTimer(holder: LeadListViewHolder) {
        holder.sosTimer?.cancel()
        val timerView = holder.itemView.findViewById<TextView>(R.id.tvTimer)
        // The timer view is looked up once and captured, so ticks write to this holder's view
        // until the timer is cancelled.
        holder.sosTimer = object : CountDownTimer(holder.sosEndMillis - System.currentTimeMillis(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Minutes are not wrapped at 60, e.g. 5,430,000 ms remaining gives 90 minutes and
                // 30 seconds, shown as 90:30.
                val minutes = millisUntilFinished / 60000
                val seconds = millisUntilFinished / 1000 % 60
                timerView.text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
            }

            // At the end the label stays at 00:00; nothing else in the row changes.
            override fun onFinish() {
                timerView.text = "00:00"
            }
        }.start()
    }

    /**
     * Shows the warranty text in tvWarrantyLead with its blue background when non-blank, and
     * otherwise hides the view, so callers need no check of their own.
     */
    private fun checkWarrantyAdded(itemView: View, warrantyAddedText: String?) {
        if(!warrantyAddedText.isNullOrBlank()){
            itemView.findViewById<TextView>(R.id.tvWarrantyLead).visibility=View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvWarrantyLead).text=warrantyAddedText
            itemView.findViewById<TextView>(R.id.tvWarrantyLead).setBackground(ContextCompat.getDrawable(context,R.drawable.bg_blue_left))
            itemView.findViewById<TextView>(R.id.tvWarrantyLead).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }else{
            itemView.findViewById<TextView>(R.id.tvWarrantyLead).visibility=View.GONE
        }
    }

    /**
     * The four checks run independently in this order, and the non-preferred checks write to the
     * same name and label views as the preferred ones. So when a lead has both a preferred and a
     * non-preferred buddy, the later non-preferred text and red styling are what remain.
     */
    private fun setPreferredNonPreferredData(
        itemView: View,
        itemServiceBuddy: String?,
        preferredWorkShop: String?,
        nonPreferredServiceBuddy: String?,
        nonPreferredWorkshop: String?
    ) {
        if (!itemServiceBuddy.isNullOrEmpty()){
            itemView?.findViewById<ConstraintLayout>(R.id.clServiceBuddy)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceBuddyName)?.text=itemServiceBuddy
            itemView?.findViewById<TextView>(R.id.tvServiceBuddyName)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.text=context.getString(R.string.text_service_buddy)
            itemView?.findViewById<TextView>(R.id.tvServiceBuddyName)?.setTextColor(ContextCompat.getColor(context,R.color.black))
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.setTextColor(ContextCompat.getColor(context,R.color.black))
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.ic_thumb_up_alt_black_24_dp_2),null,null,null)
        }
        if (!preferredWorkShop.isNullOrEmpty()){
            itemView?.findViewById<ConstraintLayout>(R.id.clServiceBuddy)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshopName)?.text=preferredWorkShop
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshopName)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.text=context.getString(R.string.text_prefered_workshop)
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshopName)?.setTextColor(ContextCompat.getColor(context,R.color.black))
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.setTextColor(ContextCompat.getColor(context,R.color.black))
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.ic_thumb_up_alt_black_24_dp_2),null,null,null)
        }
        // Non-preferred values switch the label, icon and both text colours to the red variants.
        if (!nonPreferredServiceBuddy.isNullOrEmpty()){
            itemView?.findViewById<ConstraintLayout>(R.id.clServiceBuddy)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceBuddyName)?.text=nonPreferredServiceBuddy
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.text=context.getString(R.string.text_non_prefered_service_buddy)
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.ic_thumb_down_red),null,null,null)
            itemView?.findViewById<TextView>(R.id.tvServiceBuddyName)?.setTextColor(ContextCompat.getColor(context,R.color.red))
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.setTextColor(ContextCompat.getColor(context,R.color.red))
            itemView?.findViewById<TextView>(R.id.tvServiceBuddy)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceBuddyName)?.visibility=View.VISIBLE
        }
        if (!nonPreferredWorkshop.isNullOrEmpty()){
            itemView?.findViewById<ConstraintLayout>(R.id.clServiceBuddy)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshopName)?.text=nonPreferredWorkshop
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.text=context.getString(R.string.text_non_prefered_workshop)
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshopName)?.visibility=View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.setTextColor(ContextCompat.getColor(context,R.color.red))
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshopName)?.setTextColor(ContextCompat.getColor(context,R.color.red))
            itemView?.findViewById<TextView>(R.id.tvServiceWorkshop)?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.ic_thumb_down_red),null,null,null)
        }
    }


    /**
     * ConstraintSet copies the container's current constraints, edits them and writes them back;
     * the 16 here and the 12 in the other helpers are pixels, the unit ConstraintSet margins use.
     */
    private fun marginFromWhatsAppAndLocation(itemView: View) {
        val cs = ConstraintSet()
        cs.clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
        // Pins the subscribed and paid labels to the container bottom; marginFromSOS,
        // marginFromPreferedData and hideView clear these pins again.
        cs.connect(R.id.tvSubscribed, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 16)
        cs.connect(R.id.tvPaidOrder, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 16)
        cs.applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
    }

    /**
     * Opens the map app at the given coordinates, with null values interpolated as the text null.
     */
    private fun openMap(lat: String?, lng: String?) {
        // The query puts the coordinates after loc: and adds a fixed label in parentheses.
        val location = "http://maps.google.com/maps?q=loc:$lat,$lng (Location)"
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(location))
        // The explicit class sends the intent only to that maps activity; startActivity throws
        // ActivityNotFoundException when it is absent, and this method does not catch it.
        i.setClassName(
            "com.google.android.apps.maps",
            "com.google.android.maps.MapsActivity"
        )
        ContextCompat.startActivity(context, i, null)
    }

    /**
     * Key 6 always hides the location icon; otherwise it appears when at least one coordinate is
     * non-blank, e.g. a blank latitude with a set longitude still shows it.
     */
    private fun setVisiLatLng(
        viewHolder: LeadListViewHolder,
        lat: String?,
        lng: String?
    ) {
        if (key == 6) {
            viewHolder.itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.GONE
        } else {


            // Hidden only when neither coordinate is available
            if (lat.isNullOrBlank() && lng.isNullOrBlank()) {
                viewHolder.itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<ImageView>(R.id.ivLocation).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Builds a message for the lead from a template chosen by key and the assignee's name, then
     * sends it through WhatsApp when isOpenWhatsAppOrSms is true or through the SMS composer when
     * false.
     */
    private fun openWhatsAppText(
        singleData: LeadModel,
        isOpenWhatsAppOrSms: Boolean
    ) {
        var msgToSend: String = ""
        // This date only feeds the contact name: the pickup date by default, or the follow-up date
        // for key 2.
        var date: String? = singleData.pickUpDate
        when (key) {
            // Key 2 formats the follow-up date and time with a comma pattern; keys 3 and 4 use the
            // pickup slot instead.
            2 -> {
                val time = CommonUtils.getFormattedDateToServer("dd-MM-yyyy, hh:mm a", singleData.followUpDate + " " + singleData.followUpTimee + ":00")
                msgToSend = String.format(context.getString(R.string.text_whatsapp_leads_followup), singleData.assignTo?.name, time)
                date = singleData.followUpDate

            }
            3 -> {
                val time = CommonUtils.getFormattedDateToServer("dd-MM-yyyy, hh:mm a", singleData.pickUpDate + " " + singleData.pickUpTime + ":00")
                msgToSend = String.format(context.getString(R.string.text_whatsapp_leads_pickup), singleData.assignTo?.name, time)
            }
            4 -> {
                val time = CommonUtils.getFormattedDateToServer("dd-MM-yyyy, hh:mm a", singleData.pickUpDate + " " + singleData.pickUpTime + ":00")
                msgToSend = String.format(context.getString(R.string.text_whatsapp_leads_walkin), singleData.assignTo?.name, time)
            }
            7 -> {
                msgToSend = String.format(context.getString(R.string.text_whatsapp_leads_unanswered), singleData.assignTo?.name)
            }
            6 -> {
                msgToSend = String.format(context.getString(R.string.text_whatsapp_leads_dead), singleData.assignTo?.name)
            }
            else -> {
                msgToSend = if (isDirectOrder == 1) {
                    String.format(context.getString(R.string.text_whatsapp_directorder), singleData.assignTo?.name)
                } else {
                    String.format(context.getString(R.string.text_whatsapp_leads), singleData.assignTo?.name)
                }
            }
        }
        // WhatsApp path: an unknown number is first saved as a contact, then the chat opens with
        // the message prefilled.
        if (isOpenWhatsAppOrSms) {
            // Checks the bare stored number, while the contact and chat both use it with the fixed
            // +91 prefix.
            val contactExist = contactExists(singleData.mobile)
            if (!contactExist) {
                val brand = singleData.carType?.brand?.name
                val model = singleData.carType?.model?.name
                val carBrand = "$brand $model"
                val filterDate = CommonUtils.getFormattedDateFormServer(date)
                // Contact name joins lead name, car brand and model, and the formatted date with
                // hyphens; null parts become the text null.
                val contactName = "${singleData.name}-$carBrand-$filterDate"
                // Saved with the +91 prefix, the same form openWhatsApp receives.
                addContact(contactName, "+91" + singleData.mobile)
            }
            openWhatsApp("+91" + singleData.mobile, msgToSend)
        } else {
            // SMS path sends the bare number without the prefix.
            val sendIntent = Intent(Intent.ACTION_VIEW)
            sendIntent.data = Uri.parse("sms:")
            val number = singleData.mobile
            // Replaces the data set just above, so the intent goes to smsto with the number.
            sendIntent.data = Uri.parse("smsto:$number")
            // Every asterisk is removed from the message before it becomes the SMS body.
            sendIntent.putExtra("sms_body", msgToSend.replace("*", ""))

            context.startActivity(sendIntent)
        }
    }

    /**
     * Looks the number up through PhoneLookup and reports whether any contact matches; a null
     * number or a null cursor gives false. The query needs the contacts read permission and throws
     * SecurityException without it.
     */
    private fun contactExists(number: String?): Boolean {
        // number is the phone number
        if (number != null) {
            // The number is URI-encoded before being appended to the filter URI, so characters
            // like + survive the lookup.
            val lookupUri = Uri.withAppendedPath(
                PhoneLookup.CONTENT_FILTER_URI,
                  Uri.encode(number)
            )
            val mPhoneNumberProjection = arrayOf(
                PhoneLookup._ID,
                PhoneLookup.NUMBER,
                PhoneLookup.DISPLAY_NAME
            )

            // use closes the cursor on every exit; a match is just a cursor with at least one row.
            context.contentResolver.query(lookupUri, mPhoneNumberProjection, null, null, null).use { cur ->
                if (cur != null) {
                    if(cur.moveToFirst())
                    return true
                }
                return false
            }
        }
        // Reached only for a null number.
        return false
    }

    /**
     * Writes through the deprecated android.provider.Contacts API in two inserts: a person row
     * carrying the name, then a mobile number under that person's phones directory.
     */
    private fun addContact(name: String?, phone: String?) {
        val cv = ContentValues()
        cv.put(Contacts.Phones.NUMBER, phone)
        cv.put(Contacts.Phones.TYPE, 0)
        cv.put(Contacts.Phones.LABEL, name)
        cv.put(Contacts.People.NAME, name)

        // The returned person URI is the base for the phone insert below, so the second insert
        // depends on this one producing a URI.
        val personUri = context.contentResolver.insert(Contacts.People.CONTENT_URI, cv)
        val phoneUri = Uri.withAppendedPath(personUri, Contacts.People.Phones.CONTENT_DIRECTORY)
        // The same ContentValues is reused, so it is cleared to keep the person columns out of the
        // phone row.
        cv.clear()
        cv.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE)
        cv.put(Contacts.Phones.NUMBER, phone)
        context.contentResolver.insert(phoneUri, cv)
    }

    /**
     * Opens a WhatsApp chat to smsNumber with the message prefilled, or shows a toast when the
     * targeted app is not installed; any exception, including from encoding a null message, is
     * swallowed.
     */
    private fun openWhatsApp(smsNumber: String, message: String?) {
        try {
            val pm = context.packageManager
            val sendIntent = Intent(Intent.ACTION_VIEW)
            // The message is URL-encoded as UTF-8 so spaces and symbols survive in the query
            // string.
            val url = "https://api.whatsapp.com/send?phone=$smsNumber&text=" + URLEncoder.encode(message, "UTF-8")
            // Restricting the package means only that app can handle the link; the browser is
            // never offered.
            sendIntent.`package` = "com.whatsapp.w4b"
            sendIntent.data = Uri.parse(url)
            // resolveActivity checks for a handler before launching, so a missing app leads to the
            // toast instead of ActivityNotFoundException.
            if (sendIntent.resolveActivity(pm) != null) {
                context.startActivity(sendIntent)
            } else {
                val error = context.getString(R.string.whats_business_not_installed)
                CommonUtils.showToast(context, error)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Attaches the SOS frame below the follow-up line with the given margin and removes the bottom
     * pins that marginFromWhatsAppAndLocation may have added, so the two layouts do not conflict
     * on a recycled row.
     */
    private fun marginFromSOS(itemView: View, margin: Int) {
        val cs = ConstraintSet()
        cs.clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
        cs.connect(R.id.flBackgroundSOS, ConstraintSet.TOP, R.id.updatedTimeOrder, ConstraintSet.BOTTOM, margin)
        cs.clear(R.id.tvSubscribed, ConstraintSet.BOTTOM)
        cs.clear(R.id.tvPaidOrder, ConstraintSet.BOTTOM)
        cs.applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
    }


    /**
     * Anchors the service-buddy box below the SOS frame with the given margin and clears the same
     * bottom pins.
     */
    private fun marginFromPreferedData(itemView: View, margin: Int) {
        val cs = ConstraintSet()
        cs.clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
        cs.connect(R.id.clServiceBuddy, ConstraintSet.TOP, R.id.flBackgroundSOS, ConstraintSet.BOTTOM, margin)
        cs.clear(R.id.tvSubscribed, ConstraintSet.BOTTOM)
        cs.clear(R.id.tvPaidOrder, ConstraintSet.BOTTOM)
        cs.applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
    }

    /**
     * Same as marginFromSOS with zero margin, used when the escalation banner is visible.
     */
    private fun hideView(itemView: View) {
        val cs = ConstraintSet()
        cs.clone(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
        cs.connect(R.id.flBackgroundSOS, ConstraintSet.TOP, R.id.updatedTimeOrder, ConstraintSet.BOTTOM, 0)
        cs.clear(R.id.tvSubscribed, ConstraintSet.BOTTOM)
        cs.clear(R.id.tvPaidOrder, ConstraintSet.BOTTOM)
        cs.applyTo(itemView.findViewById<ConstraintLayout>(R.id.mainOrderContainer))
    }

    /**
     * Maps leadType, ignoring case, and sourceId to a label. Source-specific cases come before the
     * generic case for the same type, so e.g. general with source 6 takes the website label and
     * general with any other source the plain retail label. A null or unmatched type leaves the
     * label as it was.
     */
    private fun setLeadType(itemView: View, leadType: String?, sourceId: Int?) {
        when {
            ((leadType.equals("general", true)|| leadType.equals("service",true))) && (sourceId != null) && (sourceId == 6) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_retail_webiste)
            }

            ((leadType.equals("general", true)|| leadType.equals("service",true))) && (sourceId != null) && (sourceId == 112) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_retail_app)
            }
            // Reached for general or service leads whose sourceId is null or not 6 or 112.
            leadType.equals("general", true) || leadType.equals("service",true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_retail)
            }

            leadType.equals("commercial", true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_B2B)
            }

            leadType.equals("kifayat", true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_kifayat)
            }


            // Matches cash in any case, such as CASH.
            leadType.equals("Cash", true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_cash_lead)

            }
            // Insurance follows the same source-first order as general and service.
            leadType.equals("Insurance", true) && (sourceId != null) && (sourceId == 6) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_Website_Insurance)
            }
            leadType.equals("Insurance", true) && (sourceId != null) && (sourceId == 112) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_app_Insurance)
            }
            leadType.equals("Insurance", true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_Insurance)
            }


            leadType.equals("subscription", true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_lead_subscription)
            }

            leadType.equals("luxury", true) && (sourceId != null) && (sourceId == 6) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_luxury_app)
            }
            leadType.equals("luxury", true) && (sourceId != null) && (sourceId == 112) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_luxury_web)
            }

            leadType.equals("luxury", true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = context.getString(R.string.text_luxury)
            }

            // The only label here given as literal text instead of a string resource.
            leadType.equals("b2b_subscription", true) -> {
                itemView?.findViewById<TextView>(R.id.tvLeadType)?.text = "B2B Subscription Lead"
            }




            else -> {

            }
        }

    }

    /**
     * View-type constants shared by getItemViewType, onCreateViewHolder and onBindViewHolder;
     * PAGINATION also serves as the fallback layout for unknown types.
     */
    companion object {
        const val ROW = 1
        const val PAGINATION = 2
        const val ORDER_UI_ROW = 3
    }
}
