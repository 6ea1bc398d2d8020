/*
 * Shows a fixed confirmation with one OK button; tapping it reports the result and then closes the
 * dialog.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R

/**
 * Confirms a sent reconciliation request. Closing it returns result 12 to targetFragment, which
 * reloads the recon data (the same code RaiseReconSendReq passes on).
 */
class RaiseReconSuccess : AppCompatDialogFragment(), View.OnClickListener {

  override fun onResume() {
    // Full width, height fitted to the content, and a transparent window background, applied each
    // time the dialog comes to the front.
    val params = dialog!!.window!!.attributes
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    dialog?.window?.attributes = params
    dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
    super.onResume()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.raise_recon_success, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Back presses and taps outside no longer close it, so OK, which sends the result, is the only
    // way out.
    isCancelable = false
    requireView().findViewById<AppCompatTextView>(R.id.tvOk).setOnClickListener(this)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.tvOk -> {
        // 12 goes in the resultCode slot with an empty Intent, so the receiver tells this result
        // apart by the code alone rather than by RESULT_OK or extras.
        targetFragment?.onActivityResult(targetRequestCode, 12, Intent())
        dismiss()
      }
    }
  }
}
