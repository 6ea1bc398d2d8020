/*
 * Lead filter callback; clearFilter has an empty default body, so overriding it is optional.
 */
package cyvirel.executive.interfaces

interface ApplyLeadFilter {
    open fun applyFilter(startDate: String?, endDate: String?, type: Int, filterType: Int)
    fun clearFilter(){

    }
}
