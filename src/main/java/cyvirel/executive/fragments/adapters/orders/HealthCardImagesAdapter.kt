/*
 * Lists images by link, loading each with Glide, and lets the user toggle a selection by tapping.
 * subServiceImage picks one of two row layouts for all rows. A tap flips the image's isSelected
 * flag, adds or removes the image in selectedItem, and refreshes the list. Binding paints a row
 * grey when either record marks it selected. getSelectedItem returns the whole imageList, so
 * callers read the isSelected flags.
 */
package cyvirel.executive.fragments.adapters.orders

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.models.orders.HealthCardParent.Url

class HealthCardImagesAdapter(var imageList: List<Url>, private val subServiceImage: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Images selected by a tap in this adapter. It starts empty, so images that arrive with
     * isSelected true are grey only because of their flag.
     */
    private val selectedItem = ArrayList<Url>()
    private var multiSelect: Boolean = false
    fun getSelectedItem(): List<Url> {
        return imageList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        var viewHolder: RecyclerView.ViewHolder? = null
        var v: View? = null
        // subServiceImage 1 uses the malfunction layout and any other value the dent layout. Both
        // layouts must contain ivQnaHCF, which bind looks up.
        if (subServiceImage == 1) {
            v = inflater.inflate(R.layout.item_qna_malfunction_images, parent, false)
            viewHolder = MyViewHolder(v)
        } else {
            v = inflater.inflate(R.layout.item_qna_dent_penting_images, parent, false)
            viewHolder = MyViewHolder(v)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind()
    }

    /**
     * One row per image; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return imageList.size
    }

    inner class MyViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {
        fun bind() {
            // layoutPosition is the row's position in the current layout, used as the index into
            // imageList.
            val current = imageList[layoutPosition]
            if (current != null) {
                Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF).context)
                    .load(current.link)
                    .into(itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF))
                // A row is grey if it is in selectedItem or its flag is true, and white otherwise.
                // A null flag on an image not in selectedItem counts as unselected.
                if (!selectedItem.contains(current)) {
                    if (current.isSelected != true) {
                        itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    view.context,
                                    R.drawable.rounded_rect_white
                                )
                            )
                    } else {
                        itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    view.context,
                                    R.drawable.rounded_rect_grey
                                )
                            )
                    }
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF)
                        .setBackground(
                            ContextCompat.getDrawable(
                                view.context,
                                R.drawable.rounded_rect_grey
                            )
                        )
                }
                // The position is read when the tap happens, not when the row was bound, so a
                // recycled row toggles the image it shows now.
                itemView.setOnClickListener { v: View? -> selectItem(layoutPosition) }
            }
        }

        // Toggles the selection of the image at the given position
        private fun selectItem(position: Int) {
            // An image whose isSelected is null cannot be toggled: the tap changes nothing but
            // still refreshes the list. Otherwise true becomes false and the image leaves
            // selectedItem, while false becomes true and the image joins it.
            if (imageList[position]?.isSelected != null) {
                if (imageList[position]?.isSelected!!) {
                    selectedItem.remove(imageList[position])
                    itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF)
                        .setBackgroundColor(Color.WHITE)
                    itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF)
                        .setBackground(
                            ContextCompat.getDrawable(
                                view.context,
                                R.drawable.rounded_rect_white
                            )
                        )
                    imageList[layoutPosition]?.isSelected = false
                } else {
                    selectedItem.add(imageList[position])
                    imageList[position]?.isSelected = true
                    itemView.findViewById<AppCompatImageView>(R.id.ivQnaHCF)
                        .setBackground(
                            ContextCompat.getDrawable(
                                view.context,
                                R.drawable.rounded_rect_grey
                            )
                        )
                }
            }
            // Rebinds every row so backgrounds follow the flags and selectedItem, replacing the
            // background set just above.
            notifyDataSetChanged()
        }

    }
}
