/*
 * Reports a list item click by position; extra defaults to null.
 */
package cyvirel.executive.interfaces

import android.view.View

interface RecyclerItemClickListener {
    fun onRecyclerItemClicked(view: View?, position:Int, extra:Any?=null)
}
