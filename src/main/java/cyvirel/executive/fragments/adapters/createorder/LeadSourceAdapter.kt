/*
 * Supplies LeadSource entries to an AdapterView, such as a dropdown, with each row showing the
 * entry's sourceName. getView inflates item_lead_source only when no recycled row is passed in. It
 * keeps a LeadSourceViewHolder in the row's tag, so a reused row skips the findViewById lookup.
 * updateList swaps the backing list and asks the attached view to refresh.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cyvirel.executive.R
import cyvirel.executive.models.createorder.LeadSource

class LeadSourceAdapter(val context: FragmentActivity, private var leadSourceList: MutableList<LeadSource>) : BaseAdapter() {

    private val mInflater: LayoutInflater

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var src: View?
        val holder: LeadSourceViewHolder

        // A new row is inflated and gets its holder stored in its tag, so the cast in the else
        // branch works for rows created here.
        if (convertView == null) {
            src = mInflater.inflate(R.layout.item_lead_source, parent, false)
            holder = LeadSourceViewHolder(src)
            src.tag = holder
        } else {
            src = convertView
            holder = src.tag as LeadSourceViewHolder
        }

        holder.label.text = leadSourceList[position].sourceName

        return src
    }

    override fun getItem(position: Int): Any {
        return leadSourceList[position]
    }

    override fun getItemId(position: Int): Long {
        // Each LeadSource must have a non-null id, because !! throws otherwise; the Int id is
        // widened to Long.
        return leadSourceList[position].id!!.toLong()
    }

    override fun getCount(): Int {
        return leadSourceList.size
    }

    /*
        This class is for initializing the views for the dropdown list items
    */
    inner class LeadSourceViewHolder(view: View) {
        val label: TextView = view.findViewById(R.id.leadSource) as TextView
    }

    fun updateList(newList: MutableList<LeadSource>) {
        this.leadSourceList = newList
        notifyDataSetChanged()
    }
}
