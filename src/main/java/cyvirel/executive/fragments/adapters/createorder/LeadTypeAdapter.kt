/*
 * Feeds plain strings to an AdapterView in the same item_lead_source row layout that the lead
 * source dropdown uses. Rows are recycled through a holder stored in each view's tag. The list is
 * fixed at construction, because no method replaces it.
 */
package cyvirel.executive.fragments.adapters.createorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cyvirel.executive.R

class LeadTypeAdapter(val context: FragmentActivity, private var leadTypeList: List<String>) :
    BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val src: View?
        val holder: LeadSourceViewHolder

        if (convertView == null) {
            src = mInflater.inflate(R.layout.item_lead_source, parent, false)
            holder = LeadSourceViewHolder(
                src
            )
            src.tag = holder
        } else {
            src = convertView
            holder = src.tag as LeadSourceViewHolder
        }

        // The position indexes the list directly, so it must be within 0 until getCount().
        holder.label.text = leadTypeList[position]

        return src
    }

    override fun getItem(position: Int): Any {
        return leadTypeList[position]
    }

    override fun getCount(): Int {
        return leadTypeList.size
    }


    /*
        This class is for initializing the views for the dropdown list items
    */
    inner class LeadSourceViewHolder(view: View) {
        val label: TextView = view.findViewById(R.id.leadSource) as TextView
    }

    /**
     * Every position reports id 0, so callers must tell entries apart by position or getItem, not
     * by id.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }
}
