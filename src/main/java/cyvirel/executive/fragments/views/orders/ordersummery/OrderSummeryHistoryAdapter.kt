/*
 * Shows a list of order summary entries as a chain of rows, one per entry, each with an upper
 * connector, an icon and a lower connector. Each row colours its icon and lower connector from its
 * own showScreen flag, and its upper connector from the previous entry's flag. Because of this,
 * the line joining two rows takes one colour from the row above. The first row hides its upper
 * connector and the last row drops its lower one.
 */
package cyvirel.executive.fragments.views.orders.ordersummery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.example.OrderSummeryData
import cyvirel.executive.R
import kotlinx.android.synthetic.main.item_order_summery_history_view.view.*

class OrderSummeryHistoryAdapter(val dataList : List<OrderSummeryData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return OrderSummeryHistoryAdapterViewholder(LayoutInflater.from(parent.context).inflate(
         R.layout.item_order_summery_history_view, parent, false))
   }

   override fun getItemCount(): Int {
      return dataList.size
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      (holder as OrderSummeryHistoryAdapterViewholder).bind(dataList.get(position))
   }
   inner class OrderSummeryHistoryAdapterViewholder(view: View) : RecyclerView.ViewHolder(view) {
      fun bind(item: OrderSummeryData) {
         itemView.tvStatusName.text = item.maintitle

         // Row 0 has no predecessor, so its upper connector is made INVISIBLE. Any other row looks
         // one entry back; position 3, for example, reads entry 2. This makes the upper connector
         // match the lower connector of the row above.
         if (this.adapterPosition != 0) {
            val data = dataList.get(this.adapterPosition - 1)
            data?.let {
               if (data.showScreen){
                  itemView.startView.setBackgroundColor(ContextCompat.getColor(itemView.ivOnline.context,R.color.colorGreen))
               }else{
                  itemView.startView.setBackgroundColor(ContextCompat.getColor(itemView.ivOnline.context,R.color.colorYellow_sun))
               }
            }
            itemView.startView.visibility = View.VISIBLE
         } else {
            itemView.startView.visibility = View.INVISIBLE
         }

         // The same flag sets this row's lower connector, which the next row repeats in its upper
         // connector.
         if (item.showScreen){
            itemView.ivOnline.background = ContextCompat.getDrawable(itemView.ivOnline.context,R.drawable.ic_check_circle__1_)
            itemView.view4.setBackgroundColor(ContextCompat.getColor(itemView.ivOnline.context,R.color.colorGreen))
         }else{
            itemView.ivOnline.background = ContextCompat.getDrawable(itemView.ivOnline.context,R.drawable.ic_error__1_)
            itemView.view4.setBackgroundColor(ContextCompat.getColor(itemView.ivOnline.context,R.color.colorYellow_sun))
         }

         // The last row uses GONE rather than INVISIBLE, so no space is kept for a trailing
         // connector. Rows are recycled, so the else branch must turn it back on.
         if(adapterPosition==dataList.size-1){
            itemView.view4.visibility = View.GONE
         } else {
            itemView.view4.visibility = View.VISIBLE
         }

      }
   }
   }
