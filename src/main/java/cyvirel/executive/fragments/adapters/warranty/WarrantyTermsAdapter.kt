/*
 * Shows one card per WarrantyData. Each card has a banner image loaded with Glide, with a nested
 * WarrantyTermsHeadingAdapter below it built from the same terms-and-conditions object. A null
 * list gives zero cards.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.models.warranty.WarrantyData

class WarrantyTermsAdapter(
    var warrantyDesc: List<WarrantyData>?
) :
    RecyclerView.Adapter<WarrantyTermsAdapter.WarrantyVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WarrantyVH {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.holder_warranty_terms, parent, false)
        return WarrantyVH(view)
    }

    override fun onBindViewHolder(holder: WarrantyVH, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int  = warrantyDesc?.size?:0

    inner class WarrantyVH(
        val view: View
    ) : RecyclerView.ViewHolder(view) {

        fun bind() {
            // The row is read by layoutPosition from the adapter's list; if the list or the item
            // is null, the holder's views stay as they were.
            warrantyDesc?.get(layoutPosition)?.let { warrantyData ->

                Glide.with(view.context).load(warrantyData.warranty_terms_and_conditions?.image)
                    .placeholder(R.drawable.cyvirel_logo)
                    .into(itemView.findViewById<AppCompatImageView>(R.id.ivBannerImageFWTC))

                // The heading adapter and layout manager are rebuilt on each bind, and the content
                // they receive is null when warranty_terms_and_conditions is null.
                val adapter = WarrantyTermsHeadingAdapter(warrantyData.warranty_terms_and_conditions?.content)
                itemView.findViewById<RecyclerView>(R.id.rvHeadingSectionWT).apply {
                    layoutManager = LinearLayoutManager(context)
                    this.adapter = adapter
                }

            }
        }
    }
}
