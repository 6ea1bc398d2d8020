/*
 * Shows warranty inclusion headings, each with a name, an image and a nested list of categories.
 * This makes three levels: heading, category adapter, sub-category adapter. A null list gives zero
 * rows, and each holder looks up its own data through layoutPosition.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import cyvirel.executive.R
import cyvirel.executive.models.warranty.WarrantyData

class WarrantyInclusionHeadingAdapter(var warrantyDesc: List<WarrantyData>?)
    :RecyclerView.Adapter<WarrantyInclusionHeadingAdapter.ViewHolder>(){
        override fun getItemCount(): Int {
            // A null list counts as empty, so no rows are bound.
            return warrantyDesc?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_warranty_inclusion, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind()
        }

        inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
            fun bind(){
                // If the list is null, bind returns before touching the views and the row keeps
                // whatever it showed before.
                val warrantyData: WarrantyData = warrantyDesc?.get(layoutPosition) ?: return
                itemView.findViewById<MaterialTextView>(R.id.tvTitleWIH).text = warrantyData.name
                // Null categories give a null adapter, which clears any adapter a previous bind
                // left on a recycled row.
                val warrantyInclusionCategoriesAdapter: WarrantyInclusionCategoriesAdapter? = warrantyData.categories?.let {
                    WarrantyInclusionCategoriesAdapter(
                        it
                    )
                }
                view.findViewById<RecyclerView>(R.id.rvDetailsWIH).apply {
                    layoutManager = LinearLayoutManager(view.context)
                    adapter = warrantyInclusionCategoriesAdapter
                }
                // The app logo is shown until the heading image loads.
                Glide.with(itemView.context)
                    .load(warrantyData.image)
                    .placeholder(R.drawable.cyvirel_logo)
                    .into(itemView.findViewById<ImageView>(R.id.ivIconWIH))
            }
        }
}
