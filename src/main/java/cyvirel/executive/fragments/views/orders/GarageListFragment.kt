/*
 * Reuses GarageFragment's garage list and overrides only what a tap does.
 */
package cyvirel.executive.fragments.views.orders

import android.view.View
import cyvirel.executive.fragments.views.garage.GarageFragment
import cyvirel.executive.models.eventbus.GarageEvent
import cyvirel.executive.models.home.response.GarageDetails
import org.greenrobot.eventbus.EventBus

/**
 * The garage list of GarageFragment used as a picker ("GARAGE_LIST"): the garage tapped goes back
 * as a GarageEvent tagged with the "direction" argument, with its name, id and GSTIN, and the
 * picker closes.
 */
class GarageListFragment : GarageFragment() {

    /**
     * Items that are not GarageDetails are ignored. With no direction argument the tag is empty,
     * and a garage with no address sends a null GSTIN.
     */
    override fun onRecyclerItemClicked(v: View?, position: Int, item: Any?) {
        (item as? GarageDetails)?.let { garage ->
            popBackStack()
            EventBus.getDefault().post(
                GarageEvent(
                    arguments?.getString("direction") ?: "",
                    garage.name,
                    garage.id,
                    garage.garageAddress?.gstin
                )
            )
        }
    }
}
