/*
 * Lists the brand options inside one parent brand row, binding each BrandDetails to a
 * brand_detail_view with name, warranty, price, image and a radio button that mirrors isChecked.
 * The isTyre flag decides what the two small fields show: tyre size and tube type as plain dark
 * text, or ampere and overall rating as a white star badge. Taps on the radio button or anywhere
 * on the row go to the shared listener with the row's layout position and the parentPosition given
 * at construction. The listener can then identify both the parent brand and the chosen detail.
 * Nothing here changes isChecked; selection changes only when the caller updates the model and
 * rebinds.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.jobcard.BrandDetails

/**
 * parentPosition is fixed for the life of this adapter, so it is only correct while the parent row
 * keeps the position it had when the adapter was built.
 */
class BrandDetailsAdapter(
    val isTyre: Boolean, var brandDetailList: ArrayList<BrandDetails>,
    val recyclerItemClickListener: RecyclerItemClickListener?, val parentPosition: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.brand_detail_view, parent, false)
        return GarageListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder: GarageListItemViewHolder = holder as GarageListItemViewHolder
        itemHolder.bind(brandDetailList[position])
    }

    override fun getItemCount(): Int {
        return brandDetailList.size
    }

    inner class GarageListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(wrk: BrandDetails) {

            // Both branches set tvType's text, background, padding, colour and drawables, because
            // a recycled view keeps the previous row's styling. Setting them in only one branch
            // would let a star badge carry over into a tyre row.
            if (isTyre) {
                itemView.findViewById<TextView>(R.id.tvSize).text = wrk.tyreSize
                itemView.findViewById<TextView>(R.id.tvType).text = wrk.tubeType
                itemView.findViewById<TextView>(R.id.tvType).background = null
                itemView.findViewById<TextView>(R.id.tvType).compoundDrawablePadding = 0
                itemView.findViewById<TextView>(R.id.tvType).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.blacktextA2
                    )
                )
                itemView.findViewById<TextView>(R.id.tvType)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                itemView.findViewById<TextView>(R.id.tvSize).text = wrk.ampere
                itemView.findViewById<TextView>(R.id.tvType).text = wrk.overallRating
                itemView.findViewById<TextView>(R.id.tvType).background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_rating)
                itemView.findViewById<TextView>(R.id.tvType).compoundDrawablePadding = 4
                itemView.findViewById<TextView>(R.id.tvType)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ic_baseline_star_rate_24
                        ), null, null, null
                    )
                itemView.findViewById<TextView>(R.id.tvType).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.white
                    )
                )
            }
            itemView.findViewById<TextView>(R.id.tvBrandName).text = wrk.name
            // Joins the number and its unit with a space, e.g. warranty 2 and warrantyText "Years"
            // give "2 Years"; a null value prints as the word null.
            itemView.findViewById<TextView>(R.id.tvWarranty).text =
                "${wrk.warranty} ${wrk.warrantyText}"
            // Prefixes the price with the rupee sign and a space, e.g. price 4500 shows as "₹
            // 4500".
            itemView.findViewById<TextView>(R.id.tvPrice).text = "\u20b9 ${wrk.price}"

            // The radio button and the whole row send the same callback, so the listener cannot
            // tell which was tapped except by the view passed in.
            itemView.findViewById<RadioButton>(R.id.rbBrand).setOnClickListener {
                if (recyclerItemClickListener != null) {
                    recyclerItemClickListener.onRecyclerItemClicked(
                        it,
                        layoutPosition, parentPosition
                    )
                }
            }
            itemView.findViewById<ConstraintLayout>(R.id.clBrandDetails).setOnClickListener {
                if (recyclerItemClickListener != null) {
                    recyclerItemClickListener.onRecyclerItemClicked(
                        it,
                        layoutPosition, parentPosition
                    )
                }
            }
            // Re-applied on every bind so the radio button always shows the model's state,
            // whatever a recycled view or an earlier tap left on it.
            itemView.findViewById<RadioButton>(R.id.rbBrand).isChecked = wrk.isChecked

            // Glide shows the logo placeholder until image1Url loads into the image view.
            Glide.with(itemView.context)
                .load(wrk.image1Url)
                .placeholder(R.drawable.cyvirel_logo)
                .into(itemView.findViewById<ImageView>(R.id.ivBrandDetail))
        }
    }

}
