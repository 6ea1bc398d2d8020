package cyvirel.executive.interfaces

interface NewLeadListFilter {
    /**
     * Cleared dates, gmvValue and leadType arrive as empty strings.
     */
    open fun applyFilter(startDate: String, endDate: String, type: Int, gmvValue: String, leadType: String)
}
