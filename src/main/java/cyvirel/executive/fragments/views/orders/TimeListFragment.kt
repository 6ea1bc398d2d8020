/*
 * Shows a full-screen dialog listing one of the fixed string arrays from AppENUM, and reports the
 * picked entry over the default EventBus as a TimeEvent. The "tag" argument drives both ends. When
 * the dialog opens, it is compared with other arguments to choose the array. When an entry is
 * clicked, it is compared with literal keys to choose the label the event carries.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.TimeListAdapter
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.TimeEvent
import cyvirel.executive.utils.AppENUM
import org.greenrobot.eventbus.EventBus

class TimeListFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    lateinit var itemList: Array<String>
    private lateinit var timeListAdapter: TimeListAdapter

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_user_list
    }

    override fun onResume() {
        super.onResume()
        // Stretches the dialog window to fill the screen in both directions; the null-safe calls
        // skip this when there is no dialog or window
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val value = arguments?.getString("tag")
        // The tag is matched against the values stored under other argument keys, not against
        // literal text, and only the first test ignores case. Kotlin's nullable equals treats two
        // nulls as equal, so when neither "tag" nor "pickup_delivery_time" is set the first branch
        // wins. A tag matching none of the three also falls back to the time slots
        itemList = when {
            value.equals(
                arguments?.getString("pickup_delivery_time"),
                ignoreCase = true
            ) -> AppENUM.timeSlotList
            value.equals(
                arguments?.getString("order_priority"),
                ignoreCase = false
            ) -> {
                AppENUM.orderPriority
            }
            value.equals(
                arguments?.getString("insurance_order_type"),
                ignoreCase = false
            ) -> {
                AppENUM.insursnceOrderType
            }
            else -> AppENUM.timeSlotList
        }
        // The adapter gets this fragment as its click listener, so taps arrive in
        // onRecyclerItemClicked
        timeListAdapter = TimeListAdapter(itemList, arguments?.getString("tag"), this)
        this.requireView().findViewById<RecyclerView>(R.id.userList).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = timeListAdapter
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, data: Any?) {
        // A null item does nothing; any other item closes the dialog first, and a non-String item
        // then posts no event
        data?.let {
            dismiss()
            (data as? String)?.let { selected ->
                arguments?.let {
                    // Only the first branch whose literal matches the tag posts. A tag matching
                    // none posts nothing, although the dialog is already closed. Every event
                    // carries the selected text and its position; only the first value differs
                    when {
                        // The label is the tag itself, so "PICKUP_DELIVERY_TIME" passes this
                        // case-insensitive test and is sent as written
                        it.getString("tag").equals(
                            "pickup_delivery_time",
                            ignoreCase = true
                        ) -> EventBus.getDefault().post(
                            TimeEvent(
                                arguments?.get("tag").toString(),
                                selected,
                                position
                            )
                        )
                        // A tag equal to "tag" takes its label from the "pickup_delivery_time"
                        // argument; if that key is absent, toString gives the text "null"
                        it.getString("tag").equals("tag", ignoreCase = true) -> EventBus.getDefault()
                            .post(
                                TimeEvent(
                                    arguments?.get("pickup_delivery_time").toString(),
                                    selected,
                                    position
                                )
                            )
                        // This and the branches below compare case-sensitively; the label comes
                        // from a string resource, so it follows the app's language
                        it.getString("tag").equals(
                            "order_priority",
                            ignoreCase = false
                        ) -> EventBus.getDefault().post(
                            TimeEvent(
                                getString(R.string.order_priority),
                                selected,
                                position
                            )
                        )
                        it.getString("tag").equals(
                            "insurance_order_type",
                            ignoreCase = false
                        ) -> EventBus.getDefault().post(
                            TimeEvent(
                                getString(R.string.insurance_order_type),
                                selected,
                                position
                            )
                        )
                        // pickup_time and delivery_time use the key itself as the label
                        it.getString("tag").equals(
                            "pickup_time",
                            ignoreCase = false
                        ) -> EventBus.getDefault().post(
                            TimeEvent(
                                "pickup_time",
                                selected,
                                position
                            )
                        )
                        it.getString("tag").equals(
                            "delivery_time",
                            ignoreCase = false
                        ) -> EventBus.getDefault().post(
                            TimeEvent(
                                "delivery_time",
                                selected,
                                position
                            )
                        )
                    }
                }
            }
        }
    }
}
