/*
 * Shows Labour items as rows with name, labour commission and take rate, each row having minus and
 * plus buttons. The holder is the click listener for both buttons and forwards the clicked view,
 * its adapter position and the Labour item to the supplied RecyclerItemClickListener, which
 * decides what each button does; the adapter itself never changes dataList. context is assigned
 * only in onCreateViewHolder, so reading it before the first row is created throws.
 */
package cyvirel.executive.fragments.escalationinvoice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

class EditTakeRateAdapter(
    var dataList:ArrayList<Labour>,
    private val itemClickListener: RecyclerItemClickListener?
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns EditTakeRateList.
        val list=holder as EditTakeRateList
        val item=dataList[position]
        list.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context=parent.context
        return EditTakeRateList(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_take_rate,parent,false))
    }

    inner class EditTakeRateList(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

        fun bind(item:Labour){
            itemView.findViewById<TextView>(R.id.tvName).text=item.name
            // Both numbers are shown through toString with no formatting.
            itemView.findViewById<TextView>(R.id.tvCommision).text=item.labourCommission.toString()
            itemView.findViewById<TextView>(R.id.textView88).text=item.takeRate.toString()
            // Listeners are set again on each bind; one holder instance serves both buttons, and
            // the receiver tells them apart only by the view it is given.
            itemView.findViewById<ImageView>(R.id.ivMinus).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.ivPlus).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Position and item are looked up when the click happens, not when the row was bound;
            // nothing is sent when no listener was supplied.
            itemClickListener?.onRecyclerItemClicked(v, adapterPosition, dataList[adapterPosition])
        }

    }

}
