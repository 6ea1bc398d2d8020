package cyvirel.executive.extensoins

import android.view.View

fun View?.makeVisibleIf(condition: Boolean) {
    if (condition)
        this?.visibility = View.VISIBLE
    else
        this?.visibility = View.GONE
}

// Clamps the end of the range to the list size when it runs past the end.
fun <T> List<T>.safeSlice(range: IntRange): List<T> {
    // For example, size 5 with range 3..7 gives items 3 and 4, and a range starting past the end
    // returns the whole list.
    return if (size <= range.last && range.first <= size) {
        slice(range.first until size)
    } else if (size in range.last..Int.MAX_VALUE) {
        slice(range)
    } else {
        this
    }
}
