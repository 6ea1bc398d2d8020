/*
 * Shows one titled section per Ques, and each section hosts a nested WarrantyQueAns list for its
 * data. The same rootPosition and listener go unchanged into every nested adapter. As a result,
 * answers in any section report the root position rather than the section's own index.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.fragments.views.warranty.model.Ques
import cyvirel.executive.interfaces.RecyclerItemClickListener

class WarrantySubTitleAdapter(private val titleList: List<Ques>, val recyclerItemClickListener: RecyclerItemClickListener?, var rootPosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WarrantySubTitleQueAns(LayoutInflater.from(parent.context).inflate(R.layout.warranty_health_card_subcategory, parent, false))
    }

    override fun getItemCount(): Int {
        return titleList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WarrantySubTitleQueAns).setSubCategoryData()
    }

    inner class WarrantySubTitleQueAns(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setSubCategoryData() {
            itemView.findViewById<TextView>(R.id.tvWarrantyTitle).text = titleList[bindingAdapterPosition].title
            itemView.findViewById<RecyclerView>(R.id.rvQueAns).apply {
                // A new layout manager and nested adapter are created on every bind, so a recycled
                // holder never keeps the previous section's questions.
                layoutManager = LinearLayoutManager(itemView.findViewById<RecyclerView>(R.id.rvQueAns).context)
                adapter = WarrantyQueAns(titleList[bindingAdapterPosition].data, rootPosition, recyclerItemClickListener)
            }
        }
    }
}
