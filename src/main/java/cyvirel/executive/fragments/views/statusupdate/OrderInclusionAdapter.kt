/*
 * Shows a list of inclusion strings as bullet lines in a RecyclerView. Each row inflates
 * item_inclusion. Its holder reads the text straight from the adapter's list by the row's current
 * position, so the list held by the adapter is the only data source.
 */
package cyvirel.executive.fragments.views.statusupdate

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

/**
 * The item count follows orderInclusion's size whenever RecyclerView asks for it.
 */
class OrderInclusionAdapter(private var orderInclusion: ArrayList<String>,
                            val recyclerItemClickListener: RecyclerItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_inclusion, parent, false)
        return OrderInclusionViewHolder(inflate)
    }

    /**
     * bindOrder takes its index from the holder's adapterPosition rather than from the position
     * argument.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderInclusionViewHolder).bindOrder()
    }

    override fun getItemCount(): Int {
        return orderInclusion.size
    }

    /**
     * Declared inner so the holder can reach the adapter's orderInclusion list.
     */
    inner class OrderInclusionViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {
        @SuppressLint("SetTextI18n")
        fun bindOrder() {
            // Prefixes a bullet and a space, so an entry "Oil change" shows as "• Oil change".
            itemView.findViewById<TextView>(R.id.tvItemInclusion).text = "\u2022 ${orderInclusion[adapterPosition]}"
        }
    }
}
