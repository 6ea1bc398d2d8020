/*
 * Fills a read-only dialog with up to five remark strings, and hides each remark whose text ends
 * up empty together with its heading. The strings come in through the constructor, and setData
 * places and filters them once in onCreate. The single button only closes the dialog.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import cyvirel.executive.R

/**
 * this dialog class shows the escalation, problem, customer and refund remarks
 */
class EscalationRemarksDialog(private val orderEscalationRemark: String?, private val ccEscalationRemark: String?, private val initialProblemRemarks: String?, private val customerAddRemarks: String? = "", private val refundRemark: String? = "", context: Context) : Dialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.escalationremarks)


        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)

        setData()

        findViewById<Button>(R.id.btnAnswerSave).setOnClickListener(this)
    }


    /**
     * The mapping does not follow the names one to one: orderEscalationRemark goes to remarks,
     * ccEscalationRemark to tvMlRemarks, and customerAddRemarks to tvCustomerAddRemarkDesc.
     */
    private fun setData() {
        findViewById<TextView>(R.id.remarks).text = orderEscalationRemark
        findViewById<TextView>(R.id.tvInitialProblemRemarks).text = initialProblemRemarks
        findViewById<TextView>(R.id.tvMlRemarks).text = ccEscalationRemark
        findViewById<TextView>(R.id.tvCustomerAddRemarkDesc).text = customerAddRemarks
        findViewById<TextView>(R.id.tvRefundRemark).text = refundRemark

        // TextView shows a null string as empty text, so a null remark and a "" remark both fail
        // this test and are hidden; a remark made only of spaces is not empty and stays visible
        // with its title.
        if (findViewById<TextView>(R.id.tvInitialProblemRemarks).text.isEmpty()) {
            findViewById<TextView>(R.id.tvInitialProblemRemarks).visibility = GONE
            findViewById<TextView>(R.id.tvInitialProblemTitle).visibility = GONE
        }

        // With the default empty refundRemark, as when a caller leaves it out, both refund views
        // are hidden.
        if (findViewById<TextView>(R.id.tvRefundRemark).text.isEmpty()) {
            findViewById<TextView>(R.id.tvRefundRemark).visibility = GONE
            findViewById<TextView>(R.id.tvRefundRemarkTitle).visibility = GONE
        }

        if (findViewById<TextView>(R.id.remarks).text.isEmpty()) {
            findViewById<TextView>(R.id.remarks).visibility = GONE
            findViewById<TextView>(R.id.tvEscalationRemarks).visibility = GONE
        }

        if (findViewById<TextView>(R.id.tvMlRemarks).text.isEmpty()) {
            findViewById<TextView>(R.id.tvMlRemarksTitle).visibility = GONE
            findViewById<TextView>(R.id.tvMlRemarks).visibility = GONE
        }

        if (findViewById<TextView>(R.id.tvCustomerAddRemarkDesc).text.isEmpty()) {
            findViewById<TextView>(R.id.tvCustomerAddRemark).visibility = GONE
            findViewById<TextView>(R.id.tvCustomerAddRemarkDesc).visibility = GONE
        }
    }

    /**
     * Any click that reaches here closes the dialog; btnAnswerSave is the only view given this
     * listener.
     */
    override fun onClick(v: View?) {
        dismiss()
    }
}
