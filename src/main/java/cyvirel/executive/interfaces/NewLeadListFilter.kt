package cyvirel.executive.interfaces

interface NewLeadListFilter {
    /**
     * Dates, gmvValue and leadType are nullable; only type is always given.
     */
    open fun applyFilter(startDate: String?, endDate: String?, type: Int, gmvValue: String?, leadType: String?)
}
