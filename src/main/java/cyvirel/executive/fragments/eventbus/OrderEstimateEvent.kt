/*
 * Event carrying a message, nullable garage and gomech service models, and a list position that
 * can be changed.
 */
package cyvirel.executive.fragments.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.SelectedServiceModel

class OrderEstimateEvent(val msg:String,val garageServiceModel: SelectedServiceModel?, val gomechServiceModel: SelectedServiceModel?, var position:Int): BaseEventBusModel(msg) {
}
