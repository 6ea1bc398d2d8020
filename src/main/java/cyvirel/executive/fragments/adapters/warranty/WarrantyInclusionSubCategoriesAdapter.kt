/*
 * Renders one row per SubCategory with its name, a nested list of its wf_services, and a label
 * that expands or collapses that nested list. The row keeps no expanded flag: on each click the
 * label's own text is compared with the text_view_less string to decide the state. The nested
 * WarrantyWFServiceAdapter is then switched between the short slice and the full list through
 * updateData. A divider under the row is hidden for the last row or for a subcategory with a
 * single service.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import cyvirel.executive.R
import cyvirel.executive.extensoins.makeVisibleIf
import cyvirel.executive.extensoins.safeSlice
import cyvirel.executive.models.warranty.SubCategory

class WarrantyInclusionSubCategoriesAdapter(
    var warrantyDesc: List<SubCategory>?
) : RecyclerView.Adapter<WarrantyInclusionSubCategoriesAdapter.ViewHolder>() {

    /**
     * A null list gives zero rows, so bind is never called against it.
     */
    override fun getItemCount(): Int = warrantyDesc?.size?:0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.holder_warranty_sub_categories, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    /**
     * Declared inner so bind reads the adapter's current warrantyDesc and itemCount rather than a
     * copy held by the holder.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind() {
            warrantyDesc?.get(layoutPosition)?.let { item ->

                itemView.findViewById<MaterialTextView>(R.id.tvSectionTitleWISC).text = item.name
                // The range 0..2 covers indices 0, 1 and 2, so the nested list starts with at most
                // three services; a new nested adapter and layout manager are created on every
                // bind.
                val wfServiceAdapter = WarrantyWFServiceAdapter(item.wf_services?.safeSlice(0..2))
                itemView.findViewById<RecyclerView>(R.id.rvDetailsWISC).apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = wfServiceAdapter
                }

                itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).makeVisibleIf(
                    (item.wf_services?.size?:0) > 3
                )
                // Example: 5 services give a count of 2, and the label reads "+2" followed by the
                // text_more string.
                val count = item.wf_services?.size?.minus(3)
                itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).text = "+${count} ${itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).context.getString(R.string.text_more)}"

                // Toggles between the first three services and the full list
                itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).setOnClickListener {
                    // Only the exact text_view_less string counts as expanded; any other text,
                    // including the "+n" label, counts as collapsed.
                    if(itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).text.equals(
                            itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).context.getString(R.string.text_view_less)
                        )) {
                        item.wf_services?.safeSlice(0..2)?.let { it1 -> wfServiceAdapter.updateData(it1) }
                        itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).text = "+${count} ${itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).context.getString(R.string.text_more)}"

                    }
                    else{
                        item.wf_services?.let { it1 -> wfServiceAdapter.updateData(it1) }
                        itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).text = itemView.findViewById<MaterialTextView>(R.id.tvSeeMoreWISC).context.getString(R.string.text_view_less)
                    }
                }

                // Example: the final row (layoutPosition equal to itemCount minus 1), or a
                // subcategory with exactly one service, shows no divider.
                if ((item.wf_services?.size?:0) == 1 || layoutPosition == itemCount -1)
                    itemView.findViewById<View>(R.id.viewSubCatDivider).visibility = View.GONE
                else
                    itemView.findViewById<View>(R.id.viewSubCatDivider).visibility = View.VISIBLE

            }
        }

    }
}
