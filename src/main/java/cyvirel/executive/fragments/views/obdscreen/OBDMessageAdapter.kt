/*
 * Binds each OBDCases entry to a row showing its title and content; no row reacts to taps.
 */
package cyvirel.executive.fragments.views.obdscreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.models.orders.OBDCases

/**
 * Shows the OBD cases of an order (title and content), as sent with the QR service check.
 * The list is the caller's own, refilled in place.
 */
class OBDMessageAdapter(var dataList: List<OBDCases>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * dataList is read on every call, so a caller that refills the list or assigns a new one must
     * also call a notify method before the rows change.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates OBDMessageViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OBDMessageViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OBDMessageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_obd_message, parent, false)
        )
    }

    inner class OBDMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: OBDCases) {
            itemView.findViewById<TextView>(R.id.tvObdMessageTitle).text = item.title
            itemView.findViewById<TextView>(R.id.tvObdMessageContent).text = item.content
        }
    }
}
