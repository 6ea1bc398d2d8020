package cyvirel.executive.interfaces

import cyvirel.executive.fragments.views.leadsection.customdialog.healthcard.HealthCardFilterModel

interface HealthCardFilterApplied {
    /**
     * positionNext and the list may be null; positionPrev is always supplied.
     */
    open fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: MutableList<HealthCardFilterModel>?
    )
}
