/*
 * Event carrying a list of selected services, empty when none is given.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.SelectedServiceModel

class SubPartUpdateEvent(val selectedServiceList: List<SelectedServiceModel> = emptyList()) : BaseEventBusModel("")
