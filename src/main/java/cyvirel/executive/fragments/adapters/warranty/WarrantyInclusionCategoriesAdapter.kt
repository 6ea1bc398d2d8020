/*
 * Lists warranty categories, each row holding a nested vertical list built from that category's
 * sub_categories. Nothing else in the row is bound.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.models.warranty.Category

class WarrantyInclusionCategoriesAdapter(var warrantyDesc: List<Category>)
    :RecyclerView.Adapter<WarrantyInclusionCategoriesAdapter.ViewHolder>(){
        override fun getItemCount(): Int {
            return warrantyDesc.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_warranty_categories, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // bind takes no position; the holder reads its own layoutPosition instead.
            holder.bind()
        }

        inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
            fun bind(){
                // A fresh sub-category adapter and layout manager are created on every bind,
                // replacing whatever a recycled row held.
                val warrantyInclusionSubCategoriesAdapter: WarrantyInclusionSubCategoriesAdapter = WarrantyInclusionSubCategoriesAdapter(warrantyDesc[layoutPosition].sub_categories)
                view.findViewById<RecyclerView>(R.id.rvDetailsWIC).apply {
                    layoutManager = LinearLayoutManager(view.context)
                    adapter = warrantyInclusionSubCategoriesAdapter
                }
            }
        }
}
