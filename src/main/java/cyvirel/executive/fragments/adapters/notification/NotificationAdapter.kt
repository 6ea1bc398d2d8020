/*
 * Shows notifications in a RecyclerView, binding each nullable NotificationResponse to an
 * item_notification row with its time, title, description, date header and a category icon.
 * onCreateViewHolder stores the parent's context on the adapter, and bind later uses it to load
 * icons, so a holder must be created before any bind. Taps on the row's card send the position and
 * the notification's type to the optional listener.
 */
package cyvirel.executive.fragments.adapters.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.notification.response.NotificationResponse

class NotificationAdapter(val dataList: List<NotificationResponse?>, val itemClickListener: RecyclerItemClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only in onCreateViewHolder; reading it before the first holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderItem = holder as NotificationViewHolder
        // Entries may be null; bind then sets every text to null rather than skipping the row.
        holderItem.bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val inflatedView: View = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false)
        return NotificationViewHolder(inflatedView)
    }

    inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        fun bind(data: NotificationResponse?) {
            itemView.findViewById<TextView>(R.id.created_at_tv).text = data?.created_at
            itemView.findViewById<TextView>(R.id.from_user_name).text = data?.notificationData?.title
            itemView.findViewById<TextView>(R.id.notification_msg_tv).text =
                data?.notificationData?.description
            itemView.findViewById<TextView>(R.id.tvDate).text=data?.date
            itemView.findViewById<CardView>(R.id.cvNotifdata).setOnClickListener(this)

            // Only category 2 gets ic_group_1182; any other category, or a null item, falls
            // through to ic_group_1174.
            if (data?.category==2)
                itemView.findViewById<ImageView>(R.id.ivNotification).setImageDrawable(context.getDrawable(R.drawable.ic_group_1182))
            else
                itemView.findViewById<ImageView>(R.id.ivNotification).setImageDrawable(context.getDrawable(R.drawable.ic_group_1174))

            // The date header is shown only when it differs from the previous item's date
            if(adapterPosition==0){
                itemView.findViewById<TextView>(R.id.tvDate).visibility=View.VISIBLE
            }else{
                // With dates A, A, B the header shows at positions 0 and 2 and hides at 1, so
                // equal dates must be adjacent in dataList for the grouping to hold.
                val prevDate=dataList[adapterPosition-1]?.date
                if(data?.date.equals(prevDate)){
                    itemView.findViewById<TextView>(R.id.tvDate).visibility=View.GONE
                }else{
                    itemView.findViewById<TextView>(R.id.tvDate).visibility=View.VISIBLE
                }
            }

        }

        /**
         * The position argument is adapterPosition, but the type is read from the item at
         * layoutPosition; the third argument is null when the item or its notificationData is
         * null.
         */
        override fun onClick(view: View?) {
            if (itemClickListener != null)
                itemClickListener.onRecyclerItemClicked(view, adapterPosition, dataList[layoutPosition]?.notificationData?.type)
        }
    }

}
