/*
 * Lists escalations as cards showing ids, status, priority, dates, car, garage, people, and
 * optional refund and remark sections. Taps go to an optional click listener along with the tapped
 * row's layout position. onCreateViewHolder stores the parent's context, which bind later needs to
 * resolve priority colours, so binding relies on a holder having been created first. Each bind
 * sets every text and picks a visibility branch for both optional sections, so recycled rows don't
 * keep those values from an earlier escalation.
 */
package cyvirel.executive.fragments.adapters.escalation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.escalation.EscalationListModel

class EscalationListAdapter(val dataList : List<EscalationListModel>,val recyclerItemClickListener: RecyclerItemClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder. Because it is lateinit, reading it before any holder is
     * created throws.
     */
    private lateinit var context: Context


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_escalation_list, parent, false)
        return EscalationViewHolder(view)
    }

    override fun getItemCount(): Int  {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as EscalationViewHolder).bind(dataList[position])
    }

    inner class EscalationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            // Both the whole card and the remark text call this handler, so the listener gets the
            // clicked view v to tell them apart. The position is read at click time.
            recyclerItemClickListener?.onRecyclerItemClicked(v, layoutPosition)
        }

        fun bind(escalationListModel: EscalationListModel)
        {
            itemView.findViewById<AppCompatTextView>(R.id.escalationId).text = escalationListModel.escalationId ?: ""
            itemView.findViewById<AppCompatTextView>(R.id.orderStatus).text = escalationListModel.statusName ?: ""
            itemView.findViewById<AppCompatTextView>(R.id.orderPriority).text = escalationListModel.priorityValue ?: ""
            // Priority ids 1, 2 and 3 map to red, orange and yellow. Any other id leaves the
            // card's current colour as it is.
            when (escalationListModel.priorityId) {
                1 -> {
                    itemView.findViewById<CardView>(R.id.cvPriority).setCardBackgroundColor(ContextCompat.getColor(context,R.color.colorRed))
                }
                2 -> {
                    itemView.findViewById<CardView>(R.id.cvPriority).setCardBackgroundColor(ContextCompat.getColor(context,R.color.orange))
                }
                3 -> {
                    itemView.findViewById<CardView>(R.id.cvPriority).setCardBackgroundColor(ContextCompat.getColor(context,R.color.colorYellow))
                }
            }
            itemView.findViewById<AppCompatTextView>(R.id.createdAt).text = escalationListModel.createdAt ?: ""

            // The refund title and amount appear together only for a positive amount, and zero or
            // negative hides both. The amount uses Kotlin's default Double text, so 250.0 shows as
            // ₹250.0.
            if(escalationListModel.refundedAmount > 0.0){
                itemView.findViewById<AppCompatTextView>(R.id.refundAmount).text = "₹"+escalationListModel.refundedAmount
                itemView.findViewById<AppCompatTextView>(R.id.refundAmount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvRefundTitle).visibility = View.VISIBLE
            }else{
                itemView.findViewById<AppCompatTextView>(R.id.refundAmount).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvRefundTitle).visibility = View.GONE
            }


            itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).text = escalationListModel.updatedAt ?: ""
            // A missing brand or car name becomes empty, leaving just the other name next to a
            // space.
            itemView.findViewById<AppCompatTextView>(R.id.carBrand).text = (escalationListModel.brandName ?: "")+" "+(escalationListModel.carName ?: "")
            itemView.findViewById<TextView>(R.id.edtRegNo).text = (escalationListModel.carRegNo ?: "")
            itemView.findViewById<AppCompatTextView>(R.id.garageName).text = (escalationListModel.garageName ?: "")
            itemView.findViewById<AppCompatTextView>(R.id.crName).text = escalationListModel.crName ?: ""
            itemView.findViewById<AppCompatTextView>(R.id.tvCustomerName).text = escalationListModel.customerName ?: ""
            itemView.findViewById<TextView>(R.id.orderId).text = escalationListModel.orderId ?: ""

            // orEmpty makes a null remark compare like an empty one. The remark block shows only
            // for a non-empty remark, and only then does the remark text get this holder as its
            // click handler.
            if(escalationListModel.chatOrderEscalationRemark.orEmpty() != ""){
                itemView.findViewById<TextView>(R.id.tvEscRemarks).text =
                    escalationListModel.chatOrderEscalationRemark

                itemView.findViewById<TextView>(R.id.tvEscRemarks).setOnClickListener(this)

                itemView.findViewById<ConstraintLayout>(R.id.clEscRemark).visibility =
                    View.VISIBLE
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.clEscRemark).visibility =
                    View.GONE
            }
            // Set on every bind. Setting the same listener again simply replaces it.
            itemView.setOnClickListener(this)
    }
    }
}
