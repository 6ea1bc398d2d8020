/*
 * Lists the entries of one coupon group, each row putting an entry's name and amcDiscount into two
 * text views. It reads the ArrayList it is given, and only CarListViewHolder rows are created,
 * which the cast in onBindViewHolder relies on.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.mileservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R

class MilesCouponSubCatAdapter(var dataList: ArrayList<MilesData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CarListViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = CarListViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_miles_subcategory_adapter,
            parent,
            false
        )
    )
    inner class CarListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind( item: MilesData) {
            // name goes to tvTitleDesc while amcDiscount goes to tvTitle, so the title view
            // carries the discount value.
            itemView.findViewById<TextView>(R.id.tvTitleDesc).text = item.name
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.amcDiscount

        }
    }
}
