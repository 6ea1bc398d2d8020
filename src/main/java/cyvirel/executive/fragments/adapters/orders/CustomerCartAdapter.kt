/*
 * Lists the services in a customer's cart. Each row shows the service name, the total, price and
 * quantity with T, P and Q prefixes, the name of the work-done detail, and an icon picked from
 * isLabour. The context is captured in onCreateViewHolder and then used in bind to look up the
 * drawables.
 */
package cyvirel.executive.fragments.adapters.orders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.models.orders.response.SelectedServiceModel

class CustomerCartAdapter(val dataList: List<SelectedServiceModel>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var context:Context?=null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.row_customer_cart, parent, false)
        return CustomerCartItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CustomerCartItemViewHolder).bind(dataList?.get(position))
    }

    override fun getItemCount(): Int {
        // When dataList is null, the non-null assertion throws NullPointerException as soon as the
        // RecyclerView asks for the count.
        return dataList?.size!!
    }

    inner class CustomerCartItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view){
        fun bind(item: SelectedServiceModel?) {
            // The name is fetched again from dataList by layoutPosition, while every other field
            // comes from the item passed in.
            itemView.findViewById<TextView>(R.id.name).text = dataList?.get(layoutPosition)?.serviceName

            itemView.findViewById<TextView>(R.id.total).text ="T ${item?.total}"
            itemView.findViewById<TextView>(R.id.price).text ="P ${item?.price}"
            itemView.findViewById<TextView>(R.id.quantity).text ="Q ${item?.quantity}"
            itemView.findViewById<TextView>(R.id.work_done).text = item?.workDoneDetail?.name
            // Only the exact string "0" selects the settings icon. Any other value, including "1"
            // or null, shows the wrench.
            if (item?.isLabour == "0"){
                itemView.findViewById<ImageView>(R.id.part_service)
                    .setImageDrawable(context?.getDrawable(R.drawable.settings))
            }else{
                itemView.findViewById<ImageView>(R.id.part_service)
                    .setImageDrawable(context?.getDrawable(R.drawable.wrench))
            }
        }
    }
}
