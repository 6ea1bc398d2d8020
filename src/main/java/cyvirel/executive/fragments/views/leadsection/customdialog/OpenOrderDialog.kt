/*
 * Shows a full-width option sheet for one list item, hides options by a numeric key and the user
 * type, and reports the tapped option through CustomDialogClick with the item's position. onCreate
 * sets up the window, attaches listeners, then prunes views; each tap forwards the view and
 * position and closes the dialog.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import cyvirel.executive.R
import cyvirel.executive.interfaces.CustomDialogClick
import cyvirel.executive.utils.AppENUM

/**
 * position is passed back unchanged on every click so the caller can tell which row opened the
 * dialog; key may be null, which matches no numbered case and so takes the else branch.
 */
class OpenOrderDialog(
  var userType: String, context: Context, val position: Int,
  val key: Int?,
  private var customDialogClick: CustomDialogClick
) :
  Dialog(
    context
  ), View.OnClickListener {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.assign_status_view)
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content.
    window?.setLayout(-1, -2)
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    setCanceledOnTouchOutside(true)
    // Listeners go on all five options, hidden or not; views set to GONE cannot be tapped, so the
    // pruning that follows decides which options are reachable.
    setClickListener()
    removeViewAccordingToKey()
  }

  // Hides the menu options that do not apply to the given key
  private fun removeViewAccordingToKey(){
    when{
      key ==2 || key ==7 ->{
        findViewById<TextView>(R.id.tvOpenOrder).visibility = View.GONE
        findViewById<TextView>(R.id.tvAssignTo).visibility =View.GONE
      }
      key ==11 || key ==12 ->{
          findViewById<TextView>(R.id.tvOpenOrder).visibility = View.GONE
          findViewById<TextView>(R.id.tvSendToAssign).visibility =View.GONE
          findViewById<View>(R.id.view4).visibility =View.GONE

          findViewById<View>(R.id.view2).visibility =View.GONE
      }
      key == 1 || key == 10 || key == 9 ->{
          findViewById<TextView>(R.id.tvOpenOrder).visibility = View.GONE
          findViewById<View>(R.id.view3).visibility = View.GONE
          findViewById<View>(R.id.view4).visibility = View.GONE
          findViewById<TextView>(R.id.tvSendToAssign).visibility = View.GONE
      }
      key == 6 ->{
        findViewById<TextView>(R.id.tvOpenOrder).visibility = View.GONE
        findViewById<View>(R.id.view3).visibility =View.GONE
        findViewById<TextView>(R.id.tvAssignTo).visibility =View.GONE
      }
      // This is the only branch that sets tvOpenOrder VISIBLE: for key 5, tvCall, tvStatus,
      // tvAssignTo, tvSendToAssign and dividers view1 to view4 are all hidden, leaving tvOpenOrder
      // alone.
      key ==5  || key == 8 ->{
        findViewById<TextView>(R.id.tvOpenOrder).visibility = View.VISIBLE
        findViewById<View>(R.id.view3).visibility = View.GONE
        findViewById<View>(R.id.view2).visibility = View.GONE
        findViewById<View>(R.id.view1).visibility =View.GONE
        findViewById<TextView>(R.id.tvAssignTo).visibility =View.GONE
        findViewById<TextView>(R.id.tvStatus).visibility =View.GONE
        findViewById<TextView>(R.id.tvCall).visibility =View.GONE
        findViewById<View>(R.id.view4).visibility =View.GONE
        findViewById<TextView>(R.id.tvSendToAssign).visibility =View.GONE
      }
      else->{
        findViewById<View>(R.id.view4).visibility =View.GONE
        findViewById<TextView>(R.id.tvSendToAssign).visibility =View.GONE
      }
    }
    // This runs after the key branch, so for user type CR or GROUND_INSURANCE, matched ignoring
    // case, tvAssignTo is hidden whatever the key; key 11, which keeps it, loses it here too.
    if( userType.equals("CR",true ) || userType.equals(AppENUM.UserTypeENUM.GROUND_INSURANCE,true)){
      findViewById<TextView>(R.id.tvAssignTo).visibility =View.GONE
    }
  }

  private fun setClickListener() {
    findViewById<TextView>(R.id.tvCall).setOnClickListener(this)
    findViewById<TextView>(R.id.tvStatus).setOnClickListener(this)
    findViewById<TextView>(R.id.tvOpenOrder).setOnClickListener(this)
    findViewById<TextView>(R.id.tvAssignTo).setOnClickListener(this)
    findViewById<TextView>(R.id.tvSendToAssign).setOnClickListener(this)
  }

  /**
   * v is passed as is, so the callback tells options apart by the view's id; the dialog closes
   * after every tap.
   */
  override fun onClick(v: View?) {
    customDialogClick.onDialogClickSuccess(v, position)
    dismiss()
  }


}
