/*
 * Shows a small option dialog and reports which option was tapped; which options are visible
 * depends on the user type and the integer key passed in. onCreate builds the window, attaches one
 * listener to all three options, and then hides or shows views. A tap on any option passes the
 * tapped view and the constructor's position to CustomDialogClick and closes the dialog, so the
 * caller tells the options apart by the view's id.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import cyvirel.executive.R
import cyvirel.executive.interfaces.CustomDialogClick
import cyvirel.executive.utils.AppENUM

class AssignToDialog(val key: Int, context: Context, val position: Int, private var customDialogClick: CustomDialogClick, var userType: String)  : Dialog(context),
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.assign_dialog)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        setClickListener()

        // For a user type matching "CR" or GROUND_INSURANCE, ignoring case, key 1 hides only
        // tvAssignTo and view2 and leaves tvAssignToSelf and view3Assign as the layout sets them;
        // any other key hides all four.
        if(userType.equals("CR",true) ||  userType.equals(AppENUM.UserTypeENUM.GROUND_INSURANCE, true)){
            if(key== 1) {
                findViewById<TextView>(R.id.tvAssignTo).visibility = View.GONE
                findViewById<View>(R.id.view2).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tvAssignTo).visibility = View.GONE
                findViewById<TextView>(R.id.tvAssignToSelf).visibility = View.GONE
                findViewById<View>(R.id.view2).visibility = View.GONE
                findViewById<View>(R.id.view3Assign).visibility = View.GONE

            }

        }else{
            // For other user types, keys 2, 6, 7, 9 and 10 show only tvAssignTo with view3Assign,
            // keys 11 and 12 show all four, key 1 keeps the layout, and any other key, such as 0
            // or 3, hides all four; tvStatusMyCluster is never changed here.
            when (key) {
                9,
                10,
                2,
                6,
                7


                -> {
                    findViewById<TextView>(R.id.tvAssignTo).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAssignToSelf).visibility = View.GONE
                    findViewById<View>(R.id.view2).visibility = View.GONE
                    findViewById<View>(R.id.view3Assign).visibility = View.VISIBLE
                }

                11,
                12 -> {
                    findViewById<TextView>(R.id.tvAssignToSelf).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAssignTo).visibility = View.VISIBLE
                    findViewById<View>(R.id.view2).visibility = View.VISIBLE
                    findViewById<View>(R.id.view3Assign).visibility = View.VISIBLE
                }

                1->{
                    // layout defaults are kept as they are
                }
                else -> {
                    findViewById<TextView>(R.id.tvAssignTo).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAssignToSelf).visibility = View.GONE
                    findViewById<View>(R.id.view2).visibility = View.GONE
                    findViewById<View>(R.id.view3Assign).visibility = View.GONE
                }
            }
        }

    }

    private fun setClickListener() {
        findViewById<TextView>(R.id.tvAssignToSelf).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAssignTo).setOnClickListener(this)
        findViewById<TextView>(R.id.tvStatusMyCluster).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        customDialogClick.onDialogClickSuccess(v, position)
        dismiss()
    }
}
