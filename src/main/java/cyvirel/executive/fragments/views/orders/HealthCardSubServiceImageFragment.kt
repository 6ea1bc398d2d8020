/*
 * Shows the image URLs of one health-card entry in a selectable grid and hands the chosen images
 * back through the default EventBus. The entry index comes from the "position" argument and the
 * full list from "Health_card_model". When the user taps add, the selected images replace that
 * entry's url list, the whole list is posted as a HealthCardImageSelectEvent, and the fragment
 * pops itself off the back stack.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.HealthCardImagesAdapter
import cyvirel.executive.models.eventbus.HealthCardImageSelectEvent
import cyvirel.executive.models.orders.HealthCardParent
import kotlinx.android.synthetic.main.fragment_health_card_sub_service_image.*
import org.greenrobot.eventbus.EventBus

class HealthCardSubServiceImageFragment : BaseFragment() {

    override fun getFragmentLayout(): Int = R.layout.fragment_health_card_sub_service_image

    private lateinit var adapter: HealthCardImagesAdapter
    /**
     * -1 means no "position" argument was given; that value matches neither handled index, so no
     * adapter is built and the grid stays empty.
     */
    private var position = -1
    private var dataList = arrayListOf<HealthCardParent>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            position = it.getInt("position", -1)
        }
        // Index 1 and index 7 each get their own heading and column count (4 and 2). The same
        // number also indexes the list, so the argument list must hold at least position + 1
        // entries or it[position] throws.
        if (position == 1) {

            lblMalFunctionLightGlowingHSSIF.text = getString(R.string.malfunction_lights_glowing)

            arguments?.getParcelableArrayList<HealthCardParent>("Health_card_model")?.let {
                dataList= it
                // Null URLs are dropped before binding, so the adapter only receives non-null
                // strings.
                adapter = HealthCardImagesAdapter(it[position].url.filterNotNull(), position)
                rvQnaImagesHSSIF.layoutManager = GridLayoutManager(context, 4)
                rvQnaImagesHSSIF.adapter = adapter
            }
        }
        if (position == 7) {

            lblMalFunctionLightGlowingHSSIF.text = getString(R.string.dent_scratches_body_pannel)

            arguments?.getParcelableArrayList<HealthCardParent>("Health_card_model")?.let {
                dataList= it
                adapter = HealthCardImagesAdapter(it[position].url.filterNotNull(), position)
                rvQnaImagesHSSIF.layoutManager = GridLayoutManager(context, 2)
                rvQnaImagesHSSIF.adapter = adapter
            }
        }


        ivCloseHSSIF.setOnClickListener(this)
        tvAddHSSIF.setOnClickListener(this)
        // The isInitialized check is required because the adapter stays unset for any position
        // other than 1 or 7.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()


    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivCloseHSSIF -> {
                popBackStack()
            }
            R.id.tvAddHSSIF -> {
                dataList.get(position).url = emptyList()
                // Only the entry at position is changed, and the whole list travels in the event,
                // so receivers get every entry rather than just the edited one.
                dataList.get(position).url = adapter.getSelectedItem()
                EventBus.getDefault().post(HealthCardImageSelectEvent(dataList))
               popBackStack()
            }
        }
    }
}
