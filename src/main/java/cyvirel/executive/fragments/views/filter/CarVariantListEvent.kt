/*
 * Wraps a CarVariantListModel in a BaseEventBusModel so a car variant list can be sent as an
 * event.
 */
package cyvirel.executive.fragments.views.filter

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.CarVariantListModel

class CarVariantListEvent(model: CarVariantListModel): BaseEventBusModel("") {

    /**
     * Set once from the constructor argument in init.
     */
    var carVariantListModel :CarVariantListModel
    init {
        carVariantListModel = model
    }
}
