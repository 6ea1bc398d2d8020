/*
 * Shows Material items as rows with name, material commission and take rate, reusing the
 * item_edit_take_rate layout with minus and plus buttons. The holder is the click listener for
 * both buttons and passes the clicked view, its adapter position and the Material item to the
 * supplied RecyclerItemClickListener, which decides what each button does; this adapter never
 * changes dataList itself. context is assigned only in onCreateViewHolder, so reading it before
 * the first row is created throws.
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

class EditTakeRateMaterialAdapter(
    var dataList:ArrayList<Material>,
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

        fun bind(item:Material){
            itemView.findViewById<TextView>(R.id.tvName).text=item.name
            // material_commission and take_rate are shown through toString with no formatting.
            itemView.findViewById<TextView>(R.id.tvCommision).text=item.material_commission.toString()
            itemView.findViewById<TextView>(R.id.textView88).text=item.take_rate.toString()
            // Listeners are set again on each bind; one holder instance serves both buttons, and
            // the receiver tells them apart only by the view it is given.
            itemView.findViewById<ImageView>(R.id.ivMinus).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.ivPlus).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Position and item are read at click time, not bind time; nothing is sent when no
            // listener was supplied.
            itemClickListener?.onRecyclerItemClicked(v, adapterPosition, dataList[adapterPosition])
        }

    }

}
