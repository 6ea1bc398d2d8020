/*
 * Shows filter options in a RecyclerView, each row with a heading, an optional subheading and an
 * online/offline dot, and forwards taps to a RecyclerItemClickListener. onCreateViewHolder
 * inflates the row layout and stores the parent's context, which bind later uses for toasts and
 * drawables. For each item, bind makes the row tappable only when isClick equals 1 and lets
 * isTodayOff decide whether a tap is forwarded or answered with a toast. updateList swaps the
 * whole backing list and redraws every row.
 */
package cyvirel.executive.fragments.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.utils.CommonUtils

class CommonFilterAdapter(
    var dataList: List<CommonFilterData>,
    val activity: FragmentActivity?,
    val itemClickListener: RecyclerItemClickListener?,
    val isColoredSubheading: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set in onCreateViewHolder, so it is assigned before any holder exists for bind to run on.
     */
    lateinit var context: Context

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Every holder comes from onCreateViewHolder, so the cast to FleetListViewHolder holds for all
     * view types.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FleetListViewHolder).bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return FleetListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_common_filter, parent, false)
        )
    }

    inner class FleetListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: CommonFilterData) {
            // Nothing in the row is bound when activity is null; it1 is the activity and is used
            // to resolve colors.
            activity?.let { it1 ->
                if (item.isClick == 1) {
                    // The handler reads layoutPosition when the tap happens, so it reports the
                    // row's current place in dataList. Any isTodayOff other than OFFLINE,
                    // including ONLINE, forwards the tap.
                    itemView.setOnClickListener {
                        when (item.isTodayOff) {
                            // Offline garages can't be picked; tell the user instead
                            OFFLINE -> {
                                CommonUtils.showToast(
                                    context,
                                    context.getString(R.string.text_offline_garage_text)
                                )
                            }
                            ONLINE -> {
                                itemClickListener?.onRecyclerItemClicked(
                                    it, layoutPosition, dataList[layoutPosition]
                                )
                            }
                            else -> {
                                itemClickListener?.onRecyclerItemClicked(
                                    it, layoutPosition, dataList[layoutPosition]
                                )
                            }
                        }
                    }
                } else {
                    // Clearing the listener stops a recycled view from running the click handler
                    // of the item it showed before.
                    itemView.setOnClickListener(null)
                }
                itemView.findViewById<TextView>(R.id.itemHeading).text = item.heading
                itemView.findViewById<TextView>(R.id.itemSubHeading).text = item.subHeading

                // This hides the subheading when its text is empty and shows it otherwise.
                if (itemView.findViewById<TextView>(R.id.itemSubHeading).text.isEmpty())
                    itemView.findViewById<TextView>(R.id.itemSubHeading).visibility =
                        View.GONE
                else
                    itemView.findViewById<TextView>(R.id.itemSubHeading).visibility =
                        View.VISIBLE

                // isTodayOff selects the dot: 1 shows green, 0 shows dark gray, and any other
                // value hides the dot.
                when (item.isTodayOff) {
                    ONLINE -> {
                        itemView.findViewById<ImageView>(R.id.ivOnline).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivOnline).setImageDrawable(
                            context.getDrawable(R.drawable.circle_bg_green)
                        )
                    }
                    OFFLINE -> {
                        itemView.findViewById<ImageView>(R.id.ivOnline).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.ivOnline).setImageDrawable(
                            context.getDrawable(R.drawable.circle_bg_darkgray)
                        )
                    }
                    else -> {
                        itemView.findViewById<ImageView>(R.id.ivOnline).visibility = View.GONE
                    }
                }

                // This block runs only for tappable rows. With isColoredSubheading set, only a
                // subheading of exactly "RETAIL" is recolored. Without it, the subheading text is
                // replaced by the business string. The replacement happens after the visibility
                // check above, so a row whose own subheading was empty keeps it hidden.
                item.isClick?.let {
                    if (it == 1) {
                        if (isColoredSubheading) {
                            if (item.subHeading == "RETAIL"
                            ) {
                                itemView.findViewById<TextView>(R.id.itemSubHeading).setTextColor(
                                    ContextCompat.getColor(
                                        it1, R.color.colorprim500
                                    )
                                )
                            }
                        } else {
                            itemView.findViewById<TextView>(R.id.itemSubHeading).text = activity.getString(R.string.business)
                            itemView.findViewById<TextView>(R.id.itemSubHeading).setTextColor(
                                ContextCompat.getColor(
                                    it1, R.color.colortert500
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the list reference and redraws every row, with no per-item diff.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newFleetDetails: List<CommonFilterData>) {
        dataList = newFleetDetails
        notifyDataSetChanged()
    }

    companion object {
        /**
         * The isTodayOff values that bind compares against.
         */
        const val OFFLINE = 0
        const val ONLINE = 1
    }
}
