/*
 * Carries a read-only InsuranceCompanyAddress in a BaseEventBusModel event that takes no msg
 * argument.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.InsuranceCompanyAddress

class ShopAddressSelectedEvent(val insuranceCompanyAddress: InsuranceCompanyAddress) :
    BaseEventBusModel("")
