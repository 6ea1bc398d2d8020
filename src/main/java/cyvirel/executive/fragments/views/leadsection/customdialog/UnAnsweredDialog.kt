/*
 * Shows a dialog whose one button sends fixed values to FollowUpDialogClick and then closes; no
 * view contents are read.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import cyvirel.executive.R
import cyvirel.executive.interfaces.FollowUpDialogClick

class UnAnsweredDialog(context: Context, private var customDialogClick: FollowUpDialogClick) :
    Dialog(
        context
    ), View.OnClickListener {
  /**
   * Sent as text: "" + hourReason turns 2 into "2", the second callback argument.
   */
  private val hourReason = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.unanswered_dialog)
        window?.setLayout(-1, -2)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        setClickListener()
    }

    private fun setClickListener() {
        findViewById<Button>(R.id.btnAnswerSave).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAnswerSave -> {
              // The arguments are always "-1", "2" and three empty strings, whatever else the
              // layout shows.
              customDialogClick.onDialogClickSuccess(v,"-1", "" + hourReason,"","","")
              dismiss()
            }
        }
    }


}
