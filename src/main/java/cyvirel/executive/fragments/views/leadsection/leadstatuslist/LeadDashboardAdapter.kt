/*
 * Shows a list of MyLead items as title rows and lead rows in a RecyclerView, choosing each row's
 * layout and holder from the item's type. getItemViewType maps the item's type to a view type,
 * onCreateViewHolder inflates the matching layout and stores the parent's context, and
 * onBindViewHolder casts the holder back and fills it. Clicks on lead rows go to the supplied
 * listener with this adapter's type string. Clicks on the filter view of a title row are posted as
 * a FilterByCREvent on the default EventBus instead.
 */
package cyvirel.executive.fragments.views.leadsection.leadstatuslist

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.FilterByCREvent
import cyvirel.executive.models.orders.response.MyLead
import cyvirel.executive.utils.AppENUM

import org.greenrobot.eventbus.EventBus

class LeadDashboardAdapter(
    var isChecked: Boolean,
    val dataList: MutableList<MyLead>,
    val recyclerItemClickListener: RecyclerItemClickListener,
    val type: String,
    val activity: FragmentActivity?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set on every onCreateViewHolder and read by Glide in DashboardViewHolder.bind, so a bind
     * before any holder is created would throw.
     */
    private lateinit var context: Context

    override fun getItemCount(): Int {
        return dataList.count()
    }

    /**
     * MY_TEAM_TITLE has no branch of its own and reaches the else, binding as a title holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
          AppENUM.ClusterRowType.LEAD_TITLE-> return ( holder as DashboardViewHolderTitle).bind(dataList[position])
            AppENUM.ClusterRowType.ROW_LEAD->return (holder as DashboardViewHolder).bind(dataList[position])
            AppENUM.ClusterRowType.MY_TEAM_ROW->return (holder as DashboardViewHolder).bind(dataList[position])
            else -> return (holder as DashboardViewHolderTitle).bind(dataList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        context = parent.context
        // A MY_TEAM_TITLE view type falls to the else and inflates row_title_view, while
        // LEAD_TITLE gets row_title_my_lead.
        return when (viewType) {
            AppENUM.ClusterRowType.LEAD_TITLE -> DashboardViewHolderTitle(inflater.inflate(R.layout.row_title_my_lead, parent, false))
            AppENUM.ClusterRowType.ROW_LEAD -> DashboardViewHolder(inflater.inflate(R.layout.row_menu_view, parent, false))
            AppENUM.ClusterRowType.MY_TEAM_ROW -> DashboardViewHolder(inflater.inflate(R.layout.row_menu_view, parent, false))
            else -> {
                DashboardViewHolderTitle(inflater.inflate(R.layout.row_title_view, parent, false))
            }
        }
    }

    /**
     * Any type not matched here, known or unknown, becomes MY_TEAM_ROW, so such an item is drawn
     * as a normal lead row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataList[position].type) {
            AppENUM.ClusterRowType.LEAD_TITLE->return  AppENUM.ClusterRowType.LEAD_TITLE
            AppENUM.ClusterRowType.ROW_LEAD-> return AppENUM.ClusterRowType.ROW_LEAD
            AppENUM.ClusterRowType.MY_TEAM_TITLE->return  AppENUM.ClusterRowType.MY_TEAM_TITLE
            else -> {
                AppENUM.ClusterRowType.MY_TEAM_ROW
            }
        }
    }

    inner class DashboardViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind(item: MyLead) {
            itemView.findViewById<TextView>(R.id.tv_count_lead).text = item.count.toString()
            // The typeface is reset in the else because recycled views keep the bold style from a
            // previous item.
            if (!isChecked && item.key==1){
                itemView.findViewById<TextView>(R.id.tv_name_lead).setTypeface(null, Typeface.BOLD)
            }else{
                itemView.findViewById<TextView>(R.id.tv_name_lead).setTypeface(Typeface.DEFAULT)
            }
            itemView.findViewById<TextView>(R.id.tv_name_lead).text = item.status
            // The icon address is a fixed base address with the item's iconUrl appended.
            Glide.with(context).load("https://api.example/" + item.iconUrl)
                .into(itemView.findViewById<ImageView>(R.id.iv_row_lead))
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Uses the holder's current layoutPosition, and ignores clicks on items that became
            // MY_TEAM_ROW only through the fallback in getItemViewType.
            if (dataList[layoutPosition].type==AppENUM.ClusterRowType.MY_TEAM_ROW || dataList[layoutPosition].type==AppENUM.ClusterRowType.ROW_LEAD)
            recyclerItemClickListener.onRecyclerItemClicked(v, layoutPosition, type)
        }
    }

    inner class DashboardViewHolderTitle(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Kept as fields so onClick can pass the views of the row that was clicked in the event.
         */
        private var filterByCRView: AppCompatTextView? = null
        private var clearFilerView: AppCompatImageView? = null
        fun bind(item: MyLead) {
            itemView.findViewById<TextView>(R.id.tv_name_lead).text = item.status
            filterByCRView =  itemView.findViewById<AppCompatTextView>(R.id.dashboardCRFilter)
            clearFilerView =  itemView.findViewById<AppCompatImageView>(R.id.dashboardClearCRFilter)
            // Only the filter view gets a listener; the clear view is only carried in the event.
            filterByCRView?.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The handling of the filter is left to subscribers of the event.
            EventBus.getDefault().post(FilterByCREvent(filterByCRView,clearFilerView))
        }
    }

}
