/*
 * Carries the selected InsuranceCompany in a mutable field of a BaseEventBusModel event.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.home.response.InsuranceCompany

class InsuranceCompanySelectedEvent(var selectedInsuranceCompany: InsuranceCompany) :
    BaseEventBusModel("")
