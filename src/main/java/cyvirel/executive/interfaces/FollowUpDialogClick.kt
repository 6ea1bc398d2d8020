package cyvirel.executive.interfaces

import android.view.View

interface FollowUpDialogClick {
    /**
     * view may be null; the dialogs pass an empty string for a value they do not have.
     */
    fun onDialogClickSuccess(view: View?, type:String, value:String, date: String, time: String, remarks: String )
}
