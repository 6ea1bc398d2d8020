/*
 * Shows a list of PotentialEscModel rows in a RecyclerView. Each row displays the order, customer,
 * car and pickup date, a status line with the delay in days, and a car image loaded by Glide. Taps
 * on the whole row or on its three action texts go to an optional listener along with the tapped
 * view and the row position. The adapter only displays dataList and never changes it.
 */
package cyvirel.executive.fragments.views.potentialescalation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

class PotentialEscalationAdapter(val dataList: List<PotentialEscModel>,
    var recyclerItemClickListener: RecyclerItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Set in onCreateViewHolder and used by bindOrder for string formatting and Glide, so bindOrder
   * relies on a holder having been created first.
   */
  lateinit var context: Context
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    context = parent.context
    val convertView =
        LayoutInflater.from(parent.context).inflate(R.layout.item_potential_escalation, parent, false)
    return PotentialViewHolder(convertView)
  }

  override fun getItemCount(): Int {
    return dataList.size
  }


  /**
   * The position argument is ignored because bindOrder reads adapterPosition itself. The cast
   * holds because onCreateViewHolder only ever returns PotentialViewHolder.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as PotentialViewHolder).bindOrder()
  }

  inner class PotentialViewHolder(view: View) :
      RecyclerView.ViewHolder(view),
      View.OnClickListener {
    fun bindOrder() {
      // The same handler serves all four views. onClick passes the tapped view along, so the
      // receiver can see which one was tapped.
      itemView.setOnClickListener(this)
      itemView.findViewById<AppCompatTextView>(R.id.tvCallCustomer).setOnClickListener(this)
      itemView.findViewById<AppCompatTextView>(R.id.tvCallWorkShop).setOnClickListener(this)
      itemView.findViewById<AppCompatTextView>(R.id.tvMarkResolved).setOnClickListener(this)
      val data = dataList[adapterPosition]

      itemView.findViewById<AppCompatTextView>(R.id.tvOrderId).text =
          data.orderId
      itemView.findViewById<AppCompatTextView>(R.id.tvCustomerName).text =
          data.userName
      itemView.findViewById<AppCompatTextView>(R.id.tvCarBrand).text =
          data.carName
      itemView.findViewById<AppCompatTextView>(R.id.carRegNo).text = data.registrationNo
      itemView.findViewById<TextView>(R.id.tvPickupDate).text =
          context.getString(R.string.text_pickup_date, data.pickDate)
      // For example, statusName "Pending" and delay_in_day "3" produce "Pending - 3 Days".
      itemView.findViewById<AppCompatTextView>(R.id.orderStatus).text =
          "${data.statusName} - ${data.delay_in_day} Days"
      // The placeholder logo stays in place while the image loads.
      Glide.with(context).load(data.carImagePath)
          .placeholder(R.drawable.logo_new_02).into(itemView.findViewById<ImageView>(R.id.ivCarImage))

    }

    override fun onClick(v: View) {
      // If no listener is set, the tap is ignored. layoutPosition is the row as currently drawn.
      recyclerItemClickListener?.onRecyclerItemClicked(v, layoutPosition)
    }
  }

}
