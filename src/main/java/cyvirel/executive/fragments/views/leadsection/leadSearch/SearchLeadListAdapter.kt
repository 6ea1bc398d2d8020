/*
 * Binds a list of LeadModel search results into row_lead_listing rows. onCreateViewHolder inflates
 * each row and stores the parent's context, which bind later needs for colors and strings.
 * onBindViewHolder hands each position's model to LeadSearchViewHolder.bind, which fills the row's
 * text and decides what is visible. Taps on the row or its voice icon go to
 * recyclerItemClickListener, and taps on the remarks banner go to escalationRemarks. The OTP
 * toggle writes otpShow back into the model, so a row keeps its OTP state when it is rebound.
 */
package cyvirel.executive.fragments.views.leadsection.leadSearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.utils.CommonUtils
import kotlinx.android.synthetic.main.row_lead_listing.view.*

class SearchLeadListAdapter(
    val userType: String?,
    val dataList: List<LeadModel>,
    var recyclerItemClickListener: RecyclerItemClickListener?,
    var escalationRemarks: EscalationRemarks
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Assigned in onCreateViewHolder, so bind can only use it after at least one holder has been
    // created; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return LeadSearchViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_lead_listing, parent, false)
        )
    }

    override fun getItemCount() = dataList.size

    // The cast holds because onCreateViewHolder only ever creates LeadSearchViewHolder and ignores
    // viewType.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LeadSearchViewHolder).bind(dataList[position])
    }

    inner class LeadSearchViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind(singleData: LeadModel) {
            // The holder itself is the listener for both the row and the voice icon, so onClick
            // receives the tapped view and the receiver tells them apart by v.
            itemView.setOnClickListener(this)
            itemView.ivVoice.setOnClickListener(this)
            itemView.tvName.text = singleData.name
            itemView.tvLeadId.text = singleData.leadId
            itemView.tvMobileNo.text = singleData.mobile
            itemView.tvGarageName.text = singleData.garageDetails?.name
            itemView.tvCity.text = singleData.location
            // The repeat-customer tag is hidden for every row in this list.
            itemView.tvRepeatCustomerAssigned.visibility = View.GONE
            // The voice icon appears only when the lead's order has a non-empty audio remarks URL,
            // whether the order is missing or the URL is null or empty.
            if (singleData.order?.audioRemarksUrl.isNullOrEmpty()) {
                itemView.ivVoice.visibility = View.GONE
            } else {
                itemView.ivVoice.visibility = View.VISIBLE
            }


            itemView.ivOtpPopup.text = singleData.otp
            itemView.tvAssig.text = singleData.status?.statusName ?: ""
            val carBrandName: String? = singleData.carType?.brand?.name
            val carModelName: String? = singleData.carType?.model?.name
            val carName: String? = singleData.carType?.carType?.name
            itemView.tvCarModel.text = "$carBrandName $carModelName $carName"

            val followUpDate: String? = singleData.followUpDate
            val followUpTime: String? = singleData.followUpTimee

            // Prepaid leads look for remarks on their order, and other leads look at the lead's
            // own fields. In both branches the text passed to showRemarks is the lead's
            // initialProblem, with adapterPosition and true.
            if (singleData.isPrePaid() == 1) {
                if (!singleData?.order?.orderEscationRemarks.isNullOrEmpty() || !singleData?.order?.initialProblem.isNullOrEmpty() || !singleData?.order?.ccEscalationRemark.isNullOrEmpty()) {
                    var remarks =
                        singleData.initialProblem
                    itemView.flBackgroundRemarks.setOnClickListener {
                        escalationRemarks.showRemarks(adapterPosition, remarks, true)
                    }
                    itemView.flBackgroundRemarks.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.brandColor_low_red
                        )
                    )
                    itemView.tvRemarks.text =
                        context.getString(R.string.text_click_to_see_remarks)
                    // Visibility is set in both branches because a recycled row would otherwise
                    // keep the banner state of the lead it showed before.
                    itemView.flBackgroundRemarks.visibility = View.VISIBLE
                } else {
                    itemView.flBackgroundRemarks.visibility = View.GONE
                }
            } else {
                if (!singleData?.orderEscationRemarks.isNullOrEmpty() || !singleData.initialProblem.isNullOrEmpty() || !singleData.ccEscalationRemark.isNullOrEmpty()) {
                    var remarks =
                        singleData.initialProblem
                    itemView.flBackgroundRemarks.setOnClickListener {
                        escalationRemarks.showRemarks(adapterPosition, remarks, true)
                    }
                    itemView.flBackgroundRemarks.setBackgroundColor(
                        ContextCompat.getColor(
                            context,

                            R.color.brandColor_low_red
                        )
                    )
                    itemView.tvRemarks.text =
                        context.getString(R.string.text_click_to_see_remarks)
                    itemView.flBackgroundRemarks.visibility = View.VISIBLE
                } else {
                    itemView.flBackgroundRemarks.visibility = View.GONE
                }
            }
            // statusId selects which timestamp tvTime shows. 1000 and 900 use followUpTime, 1150
            // uses followUpTime or a value assembled from the date and time parts, and every other
            // status uses updatedAt. All of them go through CommonUtils with the "dd-MM-yyyy hh:mm
            // a" pattern.
            when (singleData.statusId) {
                1000, 900 -> {
                    itemView.tvTime.text =
                        CommonUtils.getFormattedDateToServer(
                            "dd-MM-yyyy hh:mm a",
                            singleData.followUpTime
                        )
                }
                1150 -> {
                    // With no followUpTime, the value is assembled from followUpDate and
                    // followUpTimee plus seconds. For example, a date D with a time of "10:30"
                    // gives "D 10:30:00".
                    if (singleData.followUpTime == null) {
                        itemView.tvTime.text = CommonUtils.getFormattedDateToServer(
                            "dd-MM-yyyy hh:mm a",
                            "$followUpDate $followUpTime:00"
                        )
                    } else {
                        // Here followUpTime is not null, but an empty value still falls back to
                        // the assembled date-and-time string.
                        itemView.tvTime.text = CommonUtils.getFormattedDateToServer(
                            "dd-MM-yyyy hh:mm a",
                            if (singleData.followUpTime.isNullOrEmpty()) "$followUpDate $followUpTime:00" else singleData.followUpTime
                        )
                    }
                }
                else -> {
                    itemView.tvTime.text =
                        CommonUtils.getFormattedDateToServer(
                            "dd-MM-yyyy hh:mm a",
                            singleData.updatedAt
                        )
                }
            }

            // Status 1150 always shows the follow-up value, even when it is missing
            if (singleData.followUpValue != null || singleData.statusId == 1150) {
                // For a prepaid lead assigned to A, with follow-up value V and quality Q, the line
                // reads the assign prefix followed by "A,Prepaid,V/Q".
                if (singleData.isPrePaid() == 1) {
                    itemView.tvFollowUp.text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + "Prepaid" + "," + singleData.followUpValue + "/" + singleData.leadQuality
                } else {
                    itemView.tvFollowUp.text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + singleData?.followUpValue + "/" + singleData?.leadQuality
                }

            } else {
                // Without a follow-up value, only the assignee appears, plus ",Prepaid" for
                // prepaid leads.
                if (singleData.isPrePaid() == 1) {
                    itemView.tvFollowUp.text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name + "," + "Prepaid"

                } else {
                    itemView.tvFollowUp.text = context.getString(R.string.text_assign_too) + singleData.assignTo?.name
                }

            }
            itemView.ivOtpPopup.text = singleData.otp

            // otpShow set to 1 shows the popup. Any other value hides it, so the state stored by
            // the toggle below is restored on every rebind.
            if (singleData.otpShow != 1) {
                itemView.ivOtpPopup.visibility = View.GONE
            } else {
                itemView.ivOtpPopup.visibility = View.VISIBLE
            }

            // The toggle is offered only when the lead has an OTP and userType is not "CR",
            // ignoring case. A null userType does not match, so the toggle is shown for it.
            if (!singleData.otp.isNullOrEmpty() && !(userType.equals("CR", true))) {
                itemView.ivOtpLead.setOnClickListener {
                    if (itemView.ivOtpPopup.visibility == View.VISIBLE) {
                        itemView.ivOtpPopup.visibility = View.GONE
                        // Writing otpShow back into the model keeps the choice when this row is
                        // recycled and bound again.
                        singleData.otpShow = 0
                    } else {
                        itemView.ivOtpPopup.visibility = View.VISIBLE
                        singleData.otpShow = 1
                    }
                }
                itemView.ivOtpLead.visibility = View.VISIBLE
            } else {
                itemView.ivOtpLead.visibility = View.GONE
            }

        }

        override fun onClick(v: View?) {
            if (recyclerItemClickListener != null) {
                // layoutPosition is the position as currently drawn, which can differ from
                // adapterPosition while adapter updates are still pending.
                recyclerItemClickListener!!.onRecyclerItemClicked(v, layoutPosition)
            }
        }
    }
}
