/*
 * Shows a list of brands where each row either expands into a nested list of brand details or is
 * picked directly with its own radio button. Each bind builds a new BrandDetailsAdapter and
 * LinearLayoutManager for the row's inner RecyclerView. It passes the row's adapterPosition as
 * parentPosition, so clicks in the nested list report which brand they belong to. Expansion
 * follows the model's isCollapsed flag and the direct radio button follows isChecked. This adapter
 * never changes either flag; they change only when the listener updates the model and the row is
 * rebound.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.jobcard.BrandList

class BrandSelectAdapter(
    var workDone: ArrayList<BrandList>,
    val recyclerItemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.brand_select_view, parent, false)
        return GarageListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder: GarageListItemViewHolder = holder as GarageListItemViewHolder
        itemHolder.bind(workDone[position])
    }

    override fun getItemCount(): Int {
        return workDone.size
    }

    inner class GarageListItemViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun bind(wrk: BrandList) {

            itemView.findViewById<TextView>(R.id.tvBrandName).text = wrk.brand_name


            // A fresh nested adapter per bind keeps the inner list in step with the current
            // brandDetails and the current row position.
            val brandDetailAdapter =
                BrandDetailsAdapter(
                    wrk.isTyre,
                    wrk.brandDetails,
                    recyclerItemClickListener,
                    adapterPosition
                )
            itemView.findViewById<RecyclerView>(R.id.rvSelectView).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = brandDetailAdapter
            }

            // Brands with details expand into a nested list; others are picked directly
            if (wrk.brandDetails?.size!! > 0) {
                itemView.findViewById<ImageView>(R.id.ivDropDown).visibility = View.VISIBLE
                itemView.findViewById<RadioButton>(R.id.rbParentBrand).visibility = View.GONE
                // isCollapsed true turns the arrow 180 degrees and shows the nested list; false
                // resets the arrow and hides the list.
                if (wrk.isCollapsed) {
                    itemView.findViewById<ImageView>(R.id.ivDropDown).rotation =
                        180F
                    itemView.findViewById<RecyclerView>(R.id.rvSelectView).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.ivDropDown).rotation = 0F
                    itemView.findViewById<RecyclerView>(R.id.rvSelectView).visibility = View.GONE
                }
            } else {
                // isChecked is applied only to brands without details, whose own radio button is
                // the one that is shown.
                itemView.findViewById<RadioButton>(R.id.rbParentBrand).isChecked = wrk.isChecked!!
                // INVISIBLE rather than GONE keeps the arrow's layout space on rows that cannot
                // expand.
                itemView.findViewById<ImageView>(R.id.ivDropDown).visibility = View.INVISIBLE
                itemView.findViewById<RadioButton>(R.id.rbParentBrand).visibility = View.VISIBLE
                itemView.findViewById<RecyclerView>(R.id.rvSelectView).visibility = View.GONE
            }



            itemView.findViewById<TextView>(R.id.tvBrandName).setOnClickListener(this)
            itemView.findViewById<RadioButton>(R.id.rbParentBrand).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.ivDropDown).setOnClickListener(this)


        }

        /**
         * The name, radio button and arrow share this handler, so the listener tells them apart by
         * the view it receives; the item is read at the current layoutPosition when tapped.
         */
        override fun onClick(view: View?) {
            if (recyclerItemClickListener != null) {
                recyclerItemClickListener.onRecyclerItemClicked(view, layoutPosition, workDone[layoutPosition])
            }
        }
    }
}
