/*
 * Shows a strip of rating-type labels, drawing the selected one in black and the others in
 * black10. selectType starts at 0, so the first label is highlighted before any tap. A tap stores
 * the holder's adapterPosition as the new selection. It then passes the layout position and that
 * row's label to the listener and rebinds every row, which repaints both the old and the new
 * selection.
 */
package cyvirel.executive.fragments.views.nps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

class NPSRatingListAdapter(val dataList: ArrayList<String>, val recyclerItemClickListener: RecyclerItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder, which always runs before bind, so bind can use it
     * to resolve colors.
     */
    private lateinit var context: Context
    private var selectType = 0
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NotificationViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_nps_ratings, parent, false)
        return NotificationViewHolder(view)
    }

    inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        fun bind(item: String) {
            // The holder itself is the click listener; it is re-attached on every bind, which
            // covers recycled views too.
            itemView.setOnClickListener(this)
            // Highlight the selected rating type
            if (selectType == adapterPosition) {
                itemView.findViewById<AppCompatTextView>(R.id.tvType).setTextColor(ContextCompat.getColor(context, R.color.black))

            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvType).setTextColor(ContextCompat.getColor(context, R.color.black10))
            }

            // The label text is set after the color, so a recycled view always shows the current
            // item.
            itemView.findViewById<AppCompatTextView>(R.id.tvType).text = item
        }

        override fun onClick(v: View?) {
            selectType = adapterPosition
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
            notifyDataSetChanged()
        }
    }

}
