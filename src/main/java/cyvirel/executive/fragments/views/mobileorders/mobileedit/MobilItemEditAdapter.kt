/*
 * Shows each OrderItem of a Mobil order as an editable row and binds the quantity field to the
 * item currently shown. The caller's own list therefore already holds the typed quantities when it
 * is sent. Every other control only reports a click, passing the view, the position and the item,
 * and the listener tells the controls apart by view id.
 */
package cyvirel.executive.fragments.views.mobileorders.mobileedit

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.fragments.views.mobileorders.OrderItem
import cyvirel.executive.interfaces.RecyclerItemClickListener

/**
 * Editable rows of a Mobil order. The quantity is written straight into the item; type, size,
 * remove and the check box are reported to the listener, which owns the list and the total.
 */
class MobilItemEditAdapter(
    val itemList: List<OrderItem>,
    val activity: FragmentActivity?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobilItemEditHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_mobil_item_edit, parent, false)
        )
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates MobilItemEditHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobilItemEditHolder).bind(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class MobilItemEditHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        /**
         * Kept per holder so a recycled row stops writing into the item it showed before.
         */
        private var quantityWatcher: TextWatcher? = null

        fun bind(item: OrderItem) {
            itemView.findViewById<TextView>(R.id.tvItemName).text = item.variantName
            itemView.findViewById<TextView>(R.id.tvType).text = item.variantType
            itemView.findViewById<TextView>(R.id.tvSize).text = item.variantSize

            val etQuantity = itemView.findViewById<EditText>(R.id.etQuantity)
            // The previous watcher has to come off before setText. Otherwise setting this row's
            // quantity would fire it and write the value into the item the holder showed before.
            etQuantity.removeTextChangedListener(quantityWatcher)
            // Double.toString keeps a trailing .0 for whole quantities; for example, 2.0 shows as
            // "2.0".
            etQuantity.setText(item.quantity.toString())
            quantityWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Any text that does not parse as a Double sets the quantity to 0.0, including
                    // a field emptied while the user retypes. For example, "" gives 0.0 and "3.5"
                    // gives 3.5.
                    item.quantity = s.toString().toDoubleOrNull() ?: 0.0
                }
            }
            etQuantity.addTextChangedListener(quantityWatcher)

            // Type and size are plain labels here. Tapping one only reports the click; changing
            // the item's type or size and rebinding is left to the listener.
            itemView.findViewById<TextView>(R.id.tvType).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.tvSize).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.cbRemove).setOnClickListener(this)
            itemView.findViewById<CheckBox>(R.id.cbChecked).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The position is read when the click happens, so the item reported matches the row as
            // it stands now.
            recyclerItemClickListener?.onRecyclerItemClicked(v, adapterPosition, itemList[adapterPosition])
        }
    }
}
