/*
 * Binds Mobil orders to cards, and each card holds its own nested list of order lines. The tab
 * value set through setMobilSelection is read only when a card is bound, so after a tab change the
 * caller has to rebind (for example with notifyDataSetChanged) before cards already on screen show
 * or hide their actions. All four action buttons share one click handler, so the listener tells
 * them apart by the clicked view's id.
 */
package cyvirel.executive.fragments.views.mobileorders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

/**
 * One card per Mobil order: id, workshop, date, its items (ItemScreenAdapter) and amount. Copy,
 * edit, accept and reject report the row and its MobilOrderModel to the listener; edit, accept
 * and reject are offered only on the pending tab.
 */
class MobilScreenCardAdapter(
    val mobilList: List<MobilOrderModel>,
    val activity: FragmentActivity?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts on the pending tab, so the action row shows until setMobilSelection says otherwise.
     */
    private var mobilSelection: Int = MobilOrdersFragment.Constants.PENDING

    /**
     * The tab shown (MobilOrdersFragment.Constants.PENDING or Approved); applied on the next bind.
     */
    fun setMobilSelection(selection: Int) {
        mobilSelection = selection
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobilScreenCardHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_mobil_screen_card, parent, false)
        )
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates MobilScreenCardHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobilScreenCardHolder).bind(mobilList[position])
    }

    override fun getItemCount(): Int {
        return mobilList.size
    }

    inner class MobilScreenCardHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind(item: MobilOrderModel) {
            itemView.findViewById<TextView>(R.id.tvOrderId).text = "Order Id - " + item.orderId
            // An empty workshop name counts as missing, and the garage's name is shown instead.
            itemView.findViewById<TextView>(R.id.tvWorkshopName).text =
                if (item.workShopName.isNotEmpty()) item.workShopName else item.garage.name
            itemView.findViewById<TextView>(R.id.tvCreatedAt).text = item.createdAt
            itemView.findViewById<TextView>(R.id.tvAmount).text =
                "Total Amount - Rs " + item.amount
            // A new LinearLayoutManager and ItemScreenAdapter are set on every bind, so a recycled
            // card never keeps the previous order's lines. The nested adapter reports its clicks
            // to this adapter's listener.
            itemView.findViewById<RecyclerView>(R.id.rvOrderItems).apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = ItemScreenAdapter(item.orderItems, activity, recyclerItemClickListener)
            }
            itemView.findViewById<LinearLayout>(R.id.llActions).visibility =
                if (mobilSelection == MobilOrdersFragment.Constants.PENDING) View.VISIBLE else View.GONE

            itemView.findViewById<TextView>(R.id.tvCopy).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvEdit).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvReject).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvAccept).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is read when the click happens rather than kept from bind, so the
            // order reported is the one the row shows at that moment.
            recyclerItemClickListener?.onRecyclerItemClicked(v, adapterPosition, mobilList[adapterPosition])
        }
    }
}
