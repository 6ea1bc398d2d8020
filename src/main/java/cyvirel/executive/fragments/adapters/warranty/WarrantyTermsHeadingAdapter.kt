/*
 * Renders warranty term sections: each row shows a Content's sub_heading, an optional paragraph
 * and a nested list of its points. Binding a row builds a WarrantyTermsDetailsAdapter from that
 * Content's list and attaches it, with a vertical LinearLayoutManager, to the row's inner
 * RecyclerView, so there is one nested adapter per visible section.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import cyvirel.executive.R
import cyvirel.executive.models.warranty.Content

class WarrantyTermsHeadingAdapter(val warrantyContent: List<Content?>?) :
        RecyclerView.Adapter<WarrantyTermsHeadingAdapter.TermsHeadingVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermsHeadingVH {
        return TermsHeadingVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_warranty_terms_heading, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TermsHeadingVH, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no sections are shown.
        return warrantyContent?.size ?: 0
    }

    inner class TermsHeadingVH(view: View) : RecyclerView.ViewHolder(view) {

        fun bind() {
            // The holder reads warrantyContent by layoutPosition instead of the position passed to
            // onBindViewHolder; a null Content leaves the recycled row as it was.
            warrantyContent?.get(layoutPosition)?.let {
                itemView.findViewById<MaterialTextView>(R.id.tvHeadingSectionWT).text =
                        it.sub_heading
                // A fresh inner adapter and layout manager are made on every bind, replacing
                // whatever a recycled row held before.
                val adapterTermsDetails = WarrantyTermsDetailsAdapter(it.list)
                with(itemView.findViewById<RecyclerView>(R.id.rvTermsDetailsWT)) {
                    layoutManager = LinearLayoutManager(context)
                    adapter = adapterTermsDetails
                }
                // Only an exactly empty para hides the paragraph; a null para fails this test and
                // is shown as a visible but empty text. Visibility is set in both branches because
                // a recycled row may carry the other state.
                if (it.para == "")
                    itemView.findViewById<MaterialTextView>(R.id.tvTermsDetailsWT).visibility =
                            View.GONE
                else {
                    itemView.findViewById<MaterialTextView>(R.id.tvTermsDetailsWT).visibility =
                            View.VISIBLE
                    itemView.findViewById<MaterialTextView>(R.id.tvTermsDetailsWT).text = it.para
                }
            }
        }
    }
}
