/*
 * Lists the name of each WfServices entry as one text row in a RecyclerView. The list can be
 * swapped through updateData, and the view holder reads whichever list is current by
 * layoutPosition when it binds.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import cyvirel.executive.R
import cyvirel.executive.models.warranty.WfServices

class WarrantyWFServiceAdapter(
    var warrantyDesc:List<WfServices?>?
) : RecyclerView.Adapter<WarrantyWFServiceAdapter.ViewHolder>() {

    /**
     * Takes only a non-null list, although the field itself may be null; notifyDataSetChanged
     * rebinds every row, as no per-item changes are worked out.
     */
    fun updateData(warrantyDesc: List<WfServices?>){
        this.warrantyDesc=warrantyDesc
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are created.
        return warrantyDesc?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_warranty_wfservices, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind() {
            // A null entry leaves the recycled row's previous text unchanged.
            warrantyDesc?.get(layoutPosition)?.let {
                itemView.findViewById<MaterialTextView>(R.id.tvDetailTextWFS).text =
                    it.name
            }
        }
    }
}
