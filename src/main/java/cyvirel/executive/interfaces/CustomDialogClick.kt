/*
 * Callback that reports a successful dialog click with its view and position.
 */
package cyvirel.executive.interfaces

import android.view.View

interface CustomDialogClick {
    fun onDialogClickSuccess(view: View?, position:Int)
}
