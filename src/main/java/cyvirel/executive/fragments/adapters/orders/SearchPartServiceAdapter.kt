/*
 * Shows up to fifty service search results in a RecyclerView, each row inflated from
 * item_search_service_result and filled by an inner view holder. The adapter's orderType decides
 * how a row is filled. For insurance orders only the part name and assembly are set. For other
 * orders a display name is set, and the coupon and assembly lines appear only when they have text.
 * Tapping a row passes the view, its position and the matching Service to the optional click
 * listener.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.Service
import cyvirel.executive.utils.AppENUM

/**
 * dataList is read both when a row is bound and when it is clicked, so it must hold the same items
 * at those positions.
 */
class SearchPartServiceAdapter(
    val dataList: List<Service>,
    val recyclerItemClickListener: RecyclerItemClickListener?,
    val orderType: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Maximum number of search results shown
    private val limit = 50

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_service_result, parent, false)
        return SearchedPartServiceItemViewHolder(v)
    }

    override fun getItemCount(): Int {
        // Caps the row count, so with 120 results only positions 0 to 49 are bound and the rest
        // are never shown.
        return if (dataList.size >limit) limit else dataList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as SearchedPartServiceItemViewHolder).bind(dataList[position])
    }

    inner class SearchedPartServiceItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        fun bind(item: Service) {
            if (orderType!=AppENUM.OrderTypeENUM.INSURANCE_STR){
                // Non-insurance rows prefer displayName and fall back to partName when displayName
                // is null or empty.
                if(item.displayName.isNullOrEmpty()){
                    itemView.findViewById<AppCompatTextView>(R.id.tvPartName).text = item.partName
                }else{
                    itemView.findViewById<AppCompatTextView>(R.id.tvPartName).text = item.displayName
                }
                if(item.miles_service_dis.isNullOrEmpty()){
                    itemView.findViewById<AppCompatTextView>(R.id.tvCouponCode).visibility = View.GONE
                }else{
                    itemView.findViewById<AppCompatTextView>(R.id.tvCouponCode).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvCouponCode).text =
                        item.miles_service_dis
                }

                if(item.assembly.isNullOrEmpty()){
                    itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).visibility = View.GONE
                }
                else{
                    itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).text = item.assembly
                }

            }else{
                // For insurance orders the assembly line is made visible even when it has no text,
                // and null fields become empty text.
                itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvAssembly).text = item.assembly?:""
                itemView.findViewById<AppCompatTextView>(R.id.tvPartName).text = item.partName?:""
            }


            // The position is read when the tap happens, so the Service sent is the one at that
            // row then.
            itemView.setOnClickListener { view ->
                recyclerItemClickListener?.onRecyclerItemClicked(
                    view,
                    layoutPosition,
                    dataList[layoutPosition]
                )
            }
        }

    }
}
