/*
 * Reports dialog success or failure; extra defaults to null when callers omit it.
 */
package cyvirel.executive.interfaces

import android.view.View

interface DialogClick {
    fun onDialogClickSuccess(view: View?, position:Int, extra:Any?=null)
    fun onDialogClickFailure(view: View?, position:Int, extra:Any?=null)
}
