/*
 * Filter entry model whose natural order follows the heading text, ignoring case.
 */
package cyvirel.executive.models.commonfilter

import java.util.Locale

data class CommonFilterData(
    var heading:String? = "",
    var subHeading: String? = "",
    var searchParameterName: String? = "",
    var isClick: Int? = 1,
    var isTodayOff:Int? = 2
):Comparable<CommonFilterData>{
    /**
     * Compares lowercased headings, so "Apple" against "banana" yields a negative result and sorts
     * first.
     */
    override fun compareTo(other: CommonFilterData): Int {
        return this.heading!!.lowercase().compareTo(other.heading!!.lowercase(Locale.getDefault()))
    }

}
