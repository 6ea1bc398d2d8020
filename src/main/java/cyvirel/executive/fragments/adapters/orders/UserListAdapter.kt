/*
 * Shows each UserDetail's name as a row title in the item_user layout and sends taps, with the
 * tapped UserDetail, to a required listener. updateList swaps in a new list and redraws every row.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.UserDetail

class UserListAdapter(var dataList: List<UserDetail>,
                      val recyclerItemClickListener: RecyclerItemClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_user,parent,false)
        return UserListItemViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        (holder as UserListItemViewHolder).bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
    fun updateList(newFleetDetails: List<UserDetail>){
        // The adapter keeps the given list itself. notifyDataSetChanged then rebinds all rows,
        // since no per-item change is computed.
        dataList=newFleetDetails
        notifyDataSetChanged()
    }
    inner class UserListItemViewHolder(view:View) : RecyclerView.ViewHolder(view) {
        fun bind(item:UserDetail){
            (itemView.findViewById<TextView>(R.id.title)).text = item.name
            itemView.setOnClickListener {
                // dataList is read at tap time, so after updateList the listener gets the user now
                // at that position.
                recyclerItemClickListener.onRecyclerItemClicked(it, layoutPosition,dataList[layoutPosition])
            }
        }

    }
}
