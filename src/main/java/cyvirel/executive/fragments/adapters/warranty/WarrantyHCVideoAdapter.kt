/*
 * Lists warranty videos, showing each one's title and thumbnail. Tapping a card reports the card
 * view, row index and the video's urlId to the optional listener. The holder keeps no view
 * references, so every bind looks its views up by id.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.fragments.views.warranty.model.Videos
import cyvirel.executive.interfaces.RecyclerItemClickListener

class WarrantyHCVideoAdapter(
    private val warrantyList: List<Videos>,
    val recyclerItemClickListener: RecyclerItemClickListener?
):RecyclerView.Adapter<WarrantyHCVideoAdapter.WarrantyHealthCardVH>() {
    inner class WarrantyHealthCardVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WarrantyHealthCardVH {
        return WarrantyHealthCardVH(LayoutInflater.from(parent.context).inflate(R.layout.warranty_health_card_video,parent,false))
    }

    override fun onBindViewHolder(holder: WarrantyHealthCardVH, position: Int) {
        // The title, the click and the thumbnail all read warrantyList at the position passed to
        // this bind.
        holder.itemView.findViewById<TextView>(R.id.supporting_text).text = warrantyList.get(position).title
        holder.itemView.findViewById<CardView>(R.id.cvWarrantyVideo).setOnClickListener {
            // Both the listener and the urlId are read when the card is tapped, but the position
            // is fixed at bind time; a null listener makes the tap do nothing.
            recyclerItemClickListener?.onRecyclerItemClicked(it,position,warrantyList.get(position).urlId)
        }
        // Glide shows the app logo until the thumbnail loads, and binds the request to the image
        // view's context.
        Glide.with(holder.itemView.findViewById<ImageView>(R.id.media_image).context)
            .load(warrantyList.get(position).thumbnail)
            .placeholder(R.drawable.cyvirel_logo)
            .into(holder.itemView.findViewById<ImageView>(R.id.media_image))
    }

    override fun getItemCount(): Int {
        return warrantyList.size
    }
}
