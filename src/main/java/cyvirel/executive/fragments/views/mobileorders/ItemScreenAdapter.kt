/*
 * Shows each OrderItem of a fixed list as one row, filling in its name, quantity, type and size
 * text views. Each view holder inflates a row once. On each bind, the holder reads the item at its
 * current adapter position, not the position argument passed to onBindViewHolder.
 */
package cyvirel.executive.fragments.views.mobileorders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

class ItemScreenAdapter(
    val itemList: List<OrderItem>,
    val activity: FragmentActivity?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var mContext: Context
    /**
     * Saves the parent's context in mContext as it inflates; attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemScreenHolder(
            LayoutInflater.from(parent.context.also { mContext = it })
                .inflate(R.layout.row_mobile_item, parent, false)
        )

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemScreenHolder).bind()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class ItemScreenHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            // The views are looked up again on every bind, and each value comes from itemList at
            // adapterPosition.
            itemView.findViewById<TextView>(R.id.tvItemName).text =
                itemList[adapterPosition].variantName
            // Quantity is turned into a string because the text property takes a CharSequence.
            itemView.findViewById<TextView>(R.id.tvQuantity).text =
                itemList[adapterPosition].quantity.toString()
            itemView.findViewById<TextView>(R.id.tvType).text =
                itemList[adapterPosition].variantType
            itemView.findViewById<TextView>(R.id.tvSize).text =
                itemList[adapterPosition].variantSize
        }

    }
}
