/*
 * Shows a list of strings as bulleted text rows in a RecyclerView, one inflated
 * holder_warranty_terms_details row per entry. The view holder reads its string from the adapter's
 * content list by layoutPosition, so the list is shared between adapter and holders.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import cyvirel.executive.R

class WarrantyTermsDetailsAdapter(
    var content :List<String?>?
) : RecyclerView.Adapter<WarrantyTermsDetailsAdapter.WarrantyTermsDetailsVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WarrantyTermsDetailsVH {
        return WarrantyTermsDetailsVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_warranty_terms_details, parent, false)
        )
    }

    override fun onBindViewHolder(holder: WarrantyTermsDetailsVH, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are created.
        return content?.size ?: 0
    }

    inner class WarrantyTermsDetailsVH(view: View) : RecyclerView.ViewHolder(view) {

        fun bind() {
            // A null entry is skipped and leaves the recycled row's earlier text in place; a
            // non-null one gets a bullet prefix, so "Covers parts" becomes "• Covers parts".
            content?.get(layoutPosition)?.let {
                itemView.findViewById<MaterialTextView>(R.id.tvDescriptionWT).text="\u2022 $it"
            }

        }
    }
}
