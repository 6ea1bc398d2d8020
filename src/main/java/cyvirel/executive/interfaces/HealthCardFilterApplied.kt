package cyvirel.executive.interfaces

import cyvirel.executive.fragments.views.leadsection.customdialog.healthcard.HealthCardFilterModel

interface HealthCardFilterApplied {
    /**
     * positionNext may be null; positionPrev and the list are always supplied.
     */
    open fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: List<HealthCardFilterModel>
    )
}
