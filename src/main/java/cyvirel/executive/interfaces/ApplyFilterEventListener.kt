/*
 * Callback for applying a date-range filter in which either bound may be null.
 */
package cyvirel.executive.interfaces

interface ApplyFilterEventListener {
    open fun applyFilter(startDate: String?, endDate: String?)
}
