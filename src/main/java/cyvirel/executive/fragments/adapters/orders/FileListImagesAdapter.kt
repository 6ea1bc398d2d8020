/*
 * Lists an order's files as rows, each with a name and a thumbnail loaded through Glide.
 * onCreateViewHolder stores the context that bind later uses, so binding relies on a view holder
 * having been created first. Each row follows one of three display paths, chosen from the item's
 * fileUrl and isLocal fields.
 */
package cyvirel.executive.fragments.adapters.orders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.ImageResponse
import cyvirel.executive.utils.GlideApp

class FileListImagesAdapter(var dataList: List<ImageResponse>?, val recyclerItemClickListener: RecyclerItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return FileListImageItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_file_image, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileListImageItemViewHolder).bind(dataList?.get(position))
    }

    override fun getItemCount(): Int {
        return dataList?.size!!
    }

    inner class FileListImageItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: ImageResponse?) {
        itemView.findViewById<TextView>(R.id.tv_image_name).text=item?.fileName
            // a fileUrl of "is_pdf" shows the PDF icon instead of a preview
            if (item?.fileUrl?.equals("is_pdf",ignoreCase = true) == true) {
                GlideApp.with(context).load(R.drawable.ic_pdf_1).into(itemView.findViewById(R.id.iv_file))
                // Only the PDF path sets a click handler, and it sets it on clView rather than the
                // whole row. It passes the bound item itself instead of reading the list again.
                itemView.findViewById<ConstraintLayout>(R.id.clView).setOnClickListener {
                    recyclerItemClickListener?.onRecyclerItemClicked(it, layoutPosition, item)
                }
            }
            else{
                // When isLocal is null, this bind loads nothing into iv_file.
                item?.isLocal?.let { isLocal ->
                    if(isLocal){
                        // A local item's fileUrl goes to Glide unchanged.
                        GlideApp.with(context).load(item?.fileUrl).into(itemView.findViewById(R.id.iv_file))
                    }else{
                        // Remote URLs join the host, the text_download_file string, a slash only
                        // when fileUrl lacks one, then fileUrl and fileName with no separator
                        // between them. For example, fileUrl "docs" and fileName "a.png" give host
                        // + string + "/docsa.png".
                        GlideApp.with(context).load("https://files.example/"+ context.getString(R.string.text_download_file)+(if (item?.fileUrl?.startsWith("/") != true) "/" else "") + item?.fileUrl+item?.fileName).into(itemView.findViewById(R.id.iv_file))
                    }
                }
            }
        }



    }
}
