/*
 * Shows a fixed list of SearchOrderListModel entries as cards inflated from item_order, and passes
 * taps on a card to the given RecyclerItemClickListener along with the card's position.
 * onCreateViewHolder stores the parent's Context, which bindOrder later hands to Glide, so a
 * holder must be created before it is bound. Each bind hides several of the layout's controls,
 * shows the registration number, fills the text fields from the entry at the holder's adapter
 * position, formats updatedAt and loads the car image.
 */
package cyvirel.executive.fragments.views.searchorderlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.utils.CommonUtils

class SearchOrderAdapter(
    val dataList: List<SearchOrderListModel>,
    var recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set again on every onCreateViewHolder call; reading it before the first holder exists
     * throws, because it is lateinit.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order, parent, false)
        return OrderViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The position argument is not used; bindOrder reads its entry through the holder's own
     * adapterPosition.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderViewHolder).bindOrder()
    }

    /**
     * The holder is its own click listener, and it is attached again on every bind.
     */
    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bindOrder() {
            itemView.setOnClickListener(this)
            // Visibility is set on every bind, because a recycled view keeps whatever visibility
            // it had when it was last shown.
            itemView.findViewById<ImageView>(R.id.ivWhatsAppp).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvShowAllRemarks).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivOptions).visibility = View.GONE
            itemView.findViewById<FrameLayout>(R.id.flBackground).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.regNumber).visibility = View.VISIBLE

            itemView.findViewById<AppCompatTextView>(R.id.carBrand)
                .setText(dataList[adapterPosition].carName)
            itemView.findViewById<AppCompatTextView>(R.id.regNumber)
                .setText(dataList[adapterPosition].registrationNo)
            itemView.findViewById<AppCompatTextView>(R.id.orderStatus)
                .setText(dataList[adapterPosition].statusName)
            itemView.findViewById<AppCompatTextView>(R.id.orderId)
                .setText(dataList[adapterPosition].orderId)
            itemView.findViewById<AppCompatTextView>(R.id.garageName)
                .setText(dataList[adapterPosition].garageName)
            itemView.findViewById<TextView>(R.id.tvOrderType)
                .setText(dataList[adapterPosition].orderType)
            itemView.findViewById<TextView>(R.id.tvPickupDate)
                .setText(
                    CommonUtils.getFormattedDateToServer(
                        "dd-MM-yyyy hh:mm a",
                        dataList[adapterPosition].updatedAt
                    )
                )
            itemView.findViewById<AppCompatTextView>(R.id.updatedAtOrder).visibility = View.GONE
            // Glide uses the Context captured in onCreateViewHolder, and logo_new_02 is shown
            // until the image loads.
            Glide.with(context)
                .load(dataList[adapterPosition].carImagePath)
                .placeholder(R.drawable.logo_new_02)
                .into(itemView.findViewById<ImageView>(R.id.ivCarImage))
        }

        /**
         * The fragment uses this layoutPosition as an index into the same list instance that this
         * adapter holds.
         */
        override fun onClick(v: View?) {
            recyclerItemClickListener?.onRecyclerItemClicked(v, layoutPosition)
        }
    }
}
