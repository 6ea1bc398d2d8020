/*
 * Asks the listener to load the next page using the given limit.
 */
package cyvirel.executive.interfaces

interface Pagination {
    open fun nextPage(limit:Int)
}
