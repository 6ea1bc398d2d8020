package cyvirel.executive.interfaces

import android.view.View

interface FollowUpDialogClick {
    /**
     * Every argument is nullable; implementers must check each before use.
     */
    fun onDialogClickSuccess(view: View?, type:String?, value:String?, date: String?, time: String?, remarks: String? )
}
