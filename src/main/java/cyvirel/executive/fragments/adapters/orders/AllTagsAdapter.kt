/*
 * Shows the order header's badges as a row of tags. The caller hands a new list to differ, which
 * diffs it against the current one and notifies this adapter. Counting and binding both read
 * differ.currentList, so they always agree. Each row gets its text, a tint if the badge has a
 * readable colour, and a click that goes to the stored listener.
 */
package cyvirel.executive.fragments.adapters.orders

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import android.content.res.ColorStateList
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.models.orders.response.HeaderBadgesArray

/**
 * The tags (badges) of the order header. The list is handed to differ.submitList; a tap on a tag
 * goes to the listener set with setOnItemClickListener.
 */
class AllTagsAdapter : RecyclerView.Adapter<AllTagsAdapter.TagViewHolder>() {

    private val diffCallback = object : DiffUtil.ItemCallback<HeaderBadgesArray>() {
        // A badge's identity is its text and type together, so two badges with both equal count as
        // one item whose contents may change.
        override fun areItemsTheSame(oldItem: HeaderBadgesArray, newItem: HeaderBadgesArray): Boolean =
            oldItem.text == newItem.text && oldItem.type == newItem.type

        // Compares with equals, so any other difference, colour included, rebinds the row in place
        // instead of moving it.
        override fun areContentsTheSame(oldItem: HeaderBadgesArray, newItem: HeaderBadgesArray): Boolean =
            oldItem == newItem
    }

    /**
     * Public so callers submit through differ.submitList; the diff is worked out off the main
     * thread and then dispatched to this adapter.
     */
    val differ = AsyncListDiffer(this, diffCallback)

    private var onItemClickListener: ((HeaderBadgesArray) -> Unit)? = null

    fun setOnItemClickListener(listener: (HeaderBadgesArray) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder =
        TagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_all_tags, parent, false))

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }

    override fun getItemCount(): Int = differ.currentList.size

    inner class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(tag: HeaderBadgesArray) {
            val tvTag = itemView.findViewById<AppCompatTextView>(R.id.tvTag)
            tvTag.text = tag.text ?: ""
            // The colour comes as hex, with or without the leading '#'; an unreadable one keeps
            // the layout's tag colour.
            tag.color?.takeIf { it.isNotBlank() }?.let { color ->
                try {
                    ViewCompat.setBackgroundTintList(
                        tvTag,
                        ColorStateList.valueOf(Color.parseColor(if (color.startsWith("#")) color else "#$color"))
                    )
                } catch (e: IllegalArgumentException) {
                }
            }
            // The listener is read at tap time, so one set after binding still works, and taps do
            // nothing while none is set.
            itemView.setOnClickListener { onItemClickListener?.invoke(tag) }
        }
    }
}
