/*
 * Renders each miles coupon group as a row with its title above a nested list of its entries. The
 * list passed in is read directly, so the caller's changes show once the caller notifies this
 * adapter.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.mileservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R

class MilesCouponAdapter(var dataList: List<MilesCouponDataModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates CarListViewHolder, whatever the
     * viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CarListViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = CarListViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_miles_coupon,
            parent,
            false
        )
    )
    inner class CarListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind( item: MilesCouponDataModel) {

            itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
            // A new nested adapter and layout manager are set on every bind, so a recycled row
            // never keeps a previous group's entries.
            val milesSubCategoryAdapter = MilesCouponSubCatAdapter(item.titleData)
            itemView.findViewById<RecyclerView>(R.id.rvMileSubCategoryAdapter).run {
                layoutManager = LinearLayoutManager(context)
                adapter = milesSubCategoryAdapter
            }

        }
    }


}
