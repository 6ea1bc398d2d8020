/*
 * Binds one summary card per OrderSummeryData entry. Which action buttons a card shows depends
 * only on its position in the list, from 0 to 5. Each card also hosts a nested list of its
 * `listItems` through OrderSummerySubCategoryAdapter. Taps on the card's five buttons go to
 * `recyclerItemClickListener` together with the tapped view and the card position. `statusId`,
 * `jobCardOrderModel` and `checkOtherCountry` are read during binding, so a change shows only
 * after the affected card is bound again.
 */
package cyvirel.executive.fragments.views.orders.ordersummery

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.example.OrderSummeryData
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.AppENUM
import kotlinx.android.synthetic.main.layout_order_summery_card.view.*

class OrderSummeryCategoryAdapter(var statusId: Int?,
                                  val dataList: ArrayList<OrderSummeryData>,
                                  val recyclerItemClickListener: RecyclerItemClickListener?,
                                  var jobCardOrderModel: OrderModel?,
                                  var checkOtherCountry : Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // These are list positions compared against adapterPosition in bind, not view types.
    companion object{
        const val FIRST = 0
        const val SECOND = 1
        const val THIRD = 2
        const val FOURTH = 3
        const val FIFTH = 4
        const val SIXTH = 5
    }

    // Every row uses the same card layout; the per-position differences are applied in bind.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.layout_order_summery_card, parent, false)
        return OrderServiceItemViewHolder(root)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderServiceItemViewHolder).bind()
    }

    // Setting 90 makes the sixth card show its review link. This method does not notify the
    // adapter, so the caller must trigger a rebind for the change to appear.
    fun updateStatus() {
        statusId = 90
    }

    inner class OrderServiceItemViewHolder(view : View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {



        fun bind() {

            // The model is looked up through the holder's layoutPosition rather than the position
            // argument of onBindViewHolder.
            val model = dataList[layoutPosition]

            // All five buttons share this holder's onClick, so the receiver tells them apart from
            // the passed view.
            itemView.btnEdit.setOnClickListener(this)
            itemView.sendPdf.setOnClickListener(this)
            itemView.sendApprove.setOnClickListener(this)
            itemView.tvSendPaymentLink.setOnClickListener(this)
            itemView.tvReviewLink.setOnClickListener(this)


            itemView.tvMainTitle.text = model.maintitle
            if (!model.status.isNullOrEmpty()) {
                itemView.tvStatus.text = model.status
                if (!model.color_code.isNullOrEmpty())
                    // The colour code is stored without '#'; for example, "FF0000" becomes
                    // "#FF0000". Color.parseColor throws IllegalArgumentException for text it
                    // cannot parse.
                    itemView.tvStatus.setTextColor(Color.parseColor("#" + model.color_code))
                itemView.horizontalView.visibility = VISIBLE
            } else {
                itemView.tvStatus.text = ""
                itemView.horizontalView.visibility = GONE
            }
            // Both date and time must be present, or the whole date/time block is hidden.
            if (!model.date.isNullOrEmpty() && !model.time.isNullOrEmpty()) {
                itemView.tvDate.text = model.date
                itemView.tvTime.text = model.time
                itemView.clDateTime.visibility = VISIBLE
            } else
                itemView.clDateTime.visibility = GONE


            // A null flag leaves the button's enabled state and alpha exactly as this recycled
            // view last had them.
            if(model.showSendPdf != null) {
                itemView.sendPdf.isEnabled = model.showSendPdf!!
                itemView.sendPdf.isClickable = model.showSendPdf!!
                if (model.showSendPdf!!) {
                   itemView.sendPdf.alpha = 1F
               }
               else {
                    itemView.sendPdf.alpha = 0.5F
                }
            }

            if(model.showApproveButton != null) {
                itemView.sendApprove.isEnabled = model.showApproveButton!!
                itemView.sendApprove.isClickable = model.showApproveButton!!
                if (model.showApproveButton!!) {
                    itemView.sendApprove.alpha = 1F
                }
                else {
                    itemView.sendApprove.alpha = 0.5F
                }
            }

            // The check icon marks sections where showScreen is true; otherwise an error icon is
            // shown before the title.
            if (model.showScreen) {
                itemView.tvMainTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_circle__1_, 0, 0, 0)
            } else {
                itemView.tvMainTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_error__1_, 0, 0, 0)
            }

            // Positions past the sixth hide edit, PDF and approve, but leave the payment and
            // review links in whatever state the view last had.
            when(adapterPosition) {
                FIRST -> {
                    itemView.sendPdf.visibility = GONE
                    itemView.btnEdit.visibility = VISIBLE
                    itemView.sendApprove.visibility = GONE
                    itemView.tvSendPaymentLink.visibility = GONE
                    itemView.tvReviewLink.visibility = GONE
                }
                SECOND -> {
                    itemView.sendPdf.visibility = GONE
                    itemView.sendApprove.visibility = GONE
                    itemView.btnEdit.visibility = VISIBLE
                    itemView.tvSendPaymentLink.visibility = GONE
                    itemView.tvReviewLink.visibility = GONE
                }
                THIRD -> {
                    itemView.sendPdf.visibility = VISIBLE
                    itemView.sendApprove.visibility = GONE
                    itemView.btnEdit.visibility = VISIBLE
                    itemView.tvSendPaymentLink.visibility = GONE
                    itemView.tvReviewLink.visibility = GONE

                }
                FOURTH -> {
                    itemView.sendPdf.visibility = VISIBLE
                    itemView.sendApprove.visibility = VISIBLE
                    itemView.btnEdit.visibility = VISIBLE
                    itemView.tvSendPaymentLink.visibility = GONE
                    itemView.tvReviewLink.visibility = GONE
                }
                FIFTH -> {
                    itemView.sendPdf.visibility = VISIBLE
                    itemView.sendApprove.visibility = GONE
                    itemView.btnEdit.visibility = VISIBLE
                    // INVISIBLE keeps the payment link's space in the layout while hiding it.
                    itemView.tvSendPaymentLink.visibility = INVISIBLE

                    // The health card link is not offered for accessories orders or when the card is hidden
                    if(!jobCardOrderModel?.orderTypeName.equals(AppENUM.LEAD_TYPE_ACCESSORIES,true)) {
                        // Only the exact string "0" hides the health card; a null
                        // health_card_display still allows the link.
                        if (jobCardOrderModel?.orderType != AppENUM.ACCESSORIES_TYPE && !jobCardOrderModel?.health_card_display.equals("0")) {

                            // When checkOtherCountry is set, the link shows regardless of the
                            // entry's showHealthCard flag.
                            if (checkOtherCountry) {
                                itemView.tvReviewLink.visibility = VISIBLE
                                itemView.tvReviewLink.text =
                                    itemView.tvReviewLink.context.getString(R.string.text_edit_health_card)
                            } else if (dataList[layoutPosition].showHealthCard) {
                                itemView.tvReviewLink.visibility = VISIBLE
                                itemView.tvReviewLink.text =
                                    itemView.tvReviewLink.context.getString(R.string.text_edit_health_card)
                            } else {
                                itemView.tvReviewLink.visibility = GONE
                            }
                        }else{
                            itemView.tvReviewLink.visibility = GONE
                        }
                    }else{
                        itemView.tvReviewLink.visibility = GONE
                    }
                }
                SIXTH -> {
                    itemView.sendPdf.visibility = GONE
                    itemView.sendApprove.visibility = GONE
                    itemView.btnEdit.visibility = VISIBLE
                    itemView.tvSendPaymentLink.visibility = VISIBLE
                    itemView.tvReviewLink.visibility = VISIBLE

                    // Only status 90 or 60 keeps the review link shown. For example, after
                    // updateStatus sets 90, the link stays visible on the next bind, while status
                    // 30 hides it.
                    if (statusId != null && statusId == 90) {
                        itemView.tvReviewLink.visibility = VISIBLE
                    } else {
                        if (statusId != null && statusId == 60) {
                            itemView.tvReviewLink.visibility = VISIBLE
                        } else {
                            itemView.tvReviewLink.visibility = GONE
                        }
                    }
                    itemView.tvReviewLink.text = itemView.tvReviewLink.context.getString(R.string.text_send_review)
                }
                else -> {
                    itemView.sendPdf.visibility = GONE
                    itemView.btnEdit.visibility = GONE
                    itemView.sendApprove.visibility = GONE
                }
            }
            // A fresh sub-adapter and layout manager are created on every bind. The card's
            // adapterPosition is passed along with the listener.
            val adpater = OrderSummerySubCategoryAdapter(model.listItems,recyclerItemClickListener,adapterPosition)
            itemView.rvSubCategory.layoutManager = LinearLayoutManager(itemView.rvSubCategory.context)
            itemView.rvSubCategory.adapter = adpater

        }

        override fun onClick(v: View?) {
            // The third argument is always null here, and the position is read at click time.
            recyclerItemClickListener?.onRecyclerItemClicked(v,layoutPosition,null)
        }
    }
}
