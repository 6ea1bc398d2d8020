/*
 * Pairs a caller-supplied msg, which goes to BaseEventBusModel, with a mutable
 * InsuranceCompanyAddress.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.InsuranceCompanyAddress

class InsuranceCompanyAddressEvent(msg: String, var insuranceCompanyAddress: InsuranceCompanyAddress) :
    BaseEventBusModel(msg)
