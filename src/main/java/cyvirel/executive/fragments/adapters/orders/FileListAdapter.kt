/*
 * Lists insurance types, each row showing its display name above a nested vertical list of its
 * files. The nested list is driven by FileListImagesAdapter, which receives the same click
 * listener. Tapping a row reports the view, the row's layoutPosition and the InsuranceType at that
 * position. A null listener makes both kinds of tap do nothing.
 */
package cyvirel.executive.fragments.adapters.orders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.InsuranceType

/** File Adapter*/
class FileListAdapter(
    val dataList: ArrayList<InsuranceType>,
    val recyclerItemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is assigned when a holder is created and read in bind to build the nested layout
     * manager, so it always holds the parent RecyclerView's context.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_file, parent, false)
        return FileListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileListItemViewHolder).bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class FileListItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        fun bind(item: InsuranceType?) {
            itemView.findViewById<TextView>(R.id.tv_name).text = item?.displayName

            // The position and the item are read when the tap happens, so the callback gets the
            // entry the row shows at that time.
            itemView.setOnClickListener {
                recyclerItemClickListener?.onRecyclerItemClicked(
                    it,
                    layoutPosition,
                    dataList[layoutPosition]
                )
            }

            // Every bind builds a new nested adapter and layout manager, replacing whatever a
            // recycled row showed before. A null file list is passed through unchanged to
            // FileListImagesAdapter.
            val imagesAdapter = FileListImagesAdapter(item?.file, recyclerItemClickListener)
            itemView.findViewById<RecyclerView>(R.id.rv_images_list).apply {
                layoutManager = LinearLayoutManager(this@FileListAdapter.context, RecyclerView.VERTICAL, false)
                adapter = imagesAdapter
            }
        }
    }
}
