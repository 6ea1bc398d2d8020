package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.InsuranceCompany

/**
 * Shows each insurance company's companyName in the shared item_user row. The list is kept as
 * passed and there is no method to replace it.
 */
class InsuranceCompanyListAdapter(
    val dataList: List<InsuranceCompany>,
    val recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // This function is responsible for creating the view holder and inflating the layout for each item in the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user, parent, false)
        return InsuranceCompanyListItemViewHolder(view)
    }

    // This function is responsible for binding the data to the view holder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as InsuranceCompanyListItemViewHolder).bind(dataList[position])
    }

    // This function returns the number of items in the data list
    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class InsuranceCompanyListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: InsuranceCompany) {
            itemView.findViewById<TextView>(R.id.title).text = item.companyName
            // The row is looked up by layoutPosition when tapped, not by the position at bind
            // time, so the click gets the item shown there now. A null listener makes taps do
            // nothing.
            itemView.setOnClickListener { it1 ->
                recyclerItemClickListener?.onRecyclerItemClicked(it1, layoutPosition, dataList[layoutPosition])
            }
        }
    }
}
