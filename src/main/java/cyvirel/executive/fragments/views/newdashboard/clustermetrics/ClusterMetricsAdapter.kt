/*
 * Shows each ClusterDataMetrics as a tile with its value and name, styled by its key.
 * onCreateViewHolder stores the parent's context in a shared field, and bind later reads it for
 * colours, so no holder can be bound before one has been created. Keys 1, 2 and 3 get left, middle
 * and right backgrounds with red, red and black text. Any other key clears the background and uses
 * white text.
 */
package cyvirel.executive.fragments.views.newdashboard.clustermetrics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import kotlinx.android.synthetic.main.row_home_metrics_view.view.*

class ClusterMetricsAdapter(private val clusterMetricsModel: ArrayList<ClusterDataMetrics>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    // Set on each onCreateViewHolder call; reading it before any holder has been created throws
    // UninitializedPropertyAccessException.
    lateinit var context : Context

    companion object {

        const val FIRST = 1
        const val SECOND = 2
        const val THIRD = 3
        const val SEVEN = 7
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ClusterMetricsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_home_metrics_view, parent, false))
    }

    override fun getItemCount(): Int {
        return clusterMetricsModel.size
    }

    // The cast holds because onCreateViewHolder returns a ClusterMetricsViewHolder in every case.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ClusterMetricsAdapter.ClusterMetricsViewHolder).bind(clusterMetricsModel[position],position)
    }

    inner class ClusterMetricsViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View?) {
        }

        fun bind(item: ClusterDataMetrics?,position: Int) {

            // The key is already an Int, so toInt changes nothing; data is null only when item is
            // null, and that case falls to the else branch.
            val data = item?.key?.toInt()

            // For a null item, toString on null gives the text "null" rather than throwing.
            itemView.tvCount.text = item?.value.toString()
            itemView.tvOrderName.text = item?.name.toString()
            // For example, a key of 2 gives the middle background with red text, while a key of 7
            // takes the else branch.
            when(data){
                1 ->{
                    itemView.tvCount.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                    itemView.tvOrderName.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                    itemView.row_home_metrics.setBackgroundResource(R.drawable.first_left_background)
                }
                2 ->{
                    itemView.row_home_metrics.setBackgroundResource(R.drawable.second_middle_background)
                    itemView.tvOrderName.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                    itemView.tvCount.setTextColor(ContextCompat.getColor(context, R.color.colorRed))

                }
                3 ->{
                    itemView.row_home_metrics.setBackgroundResource(R.drawable.third_right_background)
                    itemView.tvOrderName.setTextColor(ContextCompat.getColor(context, R.color.black))
                    itemView.tvCount.setTextColor(ContextCompat.getColor(context, R.color.black))

                }
                else -> {
                    // Every branch sets the background and both text colours, so a recycled view
                    // never keeps the styling of its previous item; resource id 0 clears the
                    // background.
                    itemView.row_home_metrics.setBackgroundResource(0)
                    itemView.tvCount.setTextColor(ContextCompat.getColor(context, R.color.white))
                    itemView.tvOrderName.setTextColor(ContextCompat.getColor(context, R.color.white))

                }
            }
        }
    }
}
