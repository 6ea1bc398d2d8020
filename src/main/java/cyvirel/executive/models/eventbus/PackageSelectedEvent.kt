/*
 * Carries a package id and name, plus a SelectedServiceModel list that defaults to an empty list
 * when the caller omits it.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.orders.response.SelectedServiceModel

class PackageSelectedEvent(val packageId:String, val packageName:String, val selectedServiceList:List<SelectedServiceModel> = listOf()):BaseEventBusModel("")
