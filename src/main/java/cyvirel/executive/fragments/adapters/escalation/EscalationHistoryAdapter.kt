/*
 * Shows an escalation's history as a list, one row per EscalationDetailModel, with its status
 * name, remark and the day it was updated. Each view holder inflates its row once, and every bind
 * fills that row again. The two date formatters are held by the adapter and shared by all rows.
 * They turn the part of updatedAt before the first T into a weekday, day, short month and
 * two-digit year.
 */
package cyvirel.executive.fragments.adapters.escalation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.models.escalation.EscalationDetailModel

import java.text.SimpleDateFormat

class EscalationHistoryAdapter(val dataList : List<EscalationDetailModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
 /**
  * Parses only the date prefix left after cutting the timestamp at T. It is paired with outsdf,
  * which writes the displayed form.
  */
 val insdf=SimpleDateFormat("yyyy-MM-dd")
    val outsdf= SimpleDateFormat("EEE, dd MMM yy")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_escalation_detail_history, parent, false)
            return EscalationHistoryViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {(holder as EscalationHistoryViewHolder).bindEscalationHistoryDetail(dataList[position]) }
        inner class EscalationHistoryViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
         {fun bindEscalationHistoryDetail(item:EscalationDetailModel){
             itemView.findViewById<TextView>(R.id.escalationHistoryStatus).text=item.statusObj?.name?:""
             itemView.findViewById<TextView>(R.id.escalationHistoryRemark).text=item.remark?:""
             // keep only the date part of the timestamp
             var updatedAt=(item.updatedAt?:"").split("T")
             val updatedAtArr = if(updatedAt.isNotEmpty()) updatedAt[0] else ""
             // Any parse failure, including an empty or non-date prefix, leaves the date text
             // blank instead of throwing out of bind.
             itemView.findViewById<TextView>(R.id.escalationHistoryUpdatedAt).text= try {
                 outsdf.format(insdf.parse(updatedAtArr))
             }catch (e:Exception){
                 ""
             }

         }}
}
