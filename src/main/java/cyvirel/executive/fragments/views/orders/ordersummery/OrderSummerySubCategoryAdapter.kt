/*
 * Lists the title and data pairs of one category. Each item is shown in one of two layouts, picked
 * by whether the item has a title.
 */
package cyvirel.executive.fragments.views.orders.ordersummery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.example.ListItems
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import kotlinx.android.synthetic.main.layout_order_summery_category_data.view.*
import java.util.ArrayList

class OrderSummerySubCategoryAdapter(var brandDetailList: ArrayList<ListItems>, val recyclerItemClickListener: RecyclerItemClickListener?, val parentPosition : Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

   /**
    * Saved from the parent in onCreateViewHolder and null until the first holder is created. While
    * it is null, bind leaves the text colour as it is.
    */
   var context: Context? = null
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      // keep the parent's context for text colours in bind
      return GarageListItemViewHolder(LayoutInflater.from(
         parent.context.apply {
            context = this
         }).inflate(R.layout.layout_order_summery_category_data,
         parent, false))
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      (holder as OrderSummerySubCategoryAdapter.GarageListItemViewHolder).bind(brandDetailList.get(position))
   }

   override fun getItemCount(): Int {
      return brandDetailList.size
   }

   inner class GarageListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

      fun bind(wrk: ListItems) {

         // When the title is null or empty, titleData goes in the title slot in the blacktextA2
         // colour and the data slot is cleared. Otherwise the title and data fill their own slots
         // in black. Both branches set both text fields, so a recycled row never keeps text from
         // an earlier item.
         if(wrk.title.isNullOrEmpty()){
            context?.let {
               itemView.tvTitle.setTextColor(ContextCompat.getColor(it,R.color.blacktextA2))
            }

            itemView.tvTitle.text = wrk.titleData
            itemView.tvData.text = ""

         } else {
            context?.let {
               itemView.tvTitle.setTextColor(ContextCompat.getColor(it,R.color.black))
            }
            itemView.tvTitle.text = wrk.title
            itemView.tvData.text = wrk.titleData
         }
      }
   }
}
