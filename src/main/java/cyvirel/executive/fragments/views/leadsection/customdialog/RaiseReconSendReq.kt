/*
 * Shows a request form as a dialog fragment filled from its arguments, and reports to its target
 * fragment through onActivityResult. Send passes the typed remark with result code 11, Cancel
 * closes with no result, and an incoming result code 12 is forwarded to the target as 12 before
 * closing.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.fragments.views.raiserecon.ReconPopupData
import cyvirel.executive.utils.AppENUM

class RaiseReconSendReq : AppCompatDialogFragment(), View.OnClickListener {
  /**
   * Read from the DATA argument in onViewCreated; supplies the percentage in the hint text and,
   * for retail, the prefilled amount.
   */
  private var reconPopupData: ReconPopupData? = null
  override fun onResume() {
    // The window attributes are changed before super.onResume so the dialog shows full width and
    // only as tall as its content; dialog and window must already exist here.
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
    return inflater.inflate(R.layout.raise_recon_send, container, false)
  }

  override fun onPause() {

    super.onPause()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only result code 12 is handled; the target gets a new empty Intent, so extras from the
    // incoming data are not passed on.
    if (resultCode == 12) {
      val intent = Intent()
      targetFragment?.onActivityResult(targetRequestCode, 12, intent)
      dismiss()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<AppCompatTextView>(R.id.tvSendReq)
      .setOnClickListener(this)
    requireView().findViewById<AppCompatTextView>(R.id.tvCancel)
      .setOnClickListener(this)
    if (arguments != null) {
      reconPopupData = requireArguments().getParcelable(AppENUM.DATA)
      val date = requireArguments().getString("startDate")
      val retail = requireArguments().getBoolean("garage_retail")
      val amount = requireArguments().getString("amount")
      // Bundle.getBoolean returns false when the key is absent, so without a "show" argument the
      // hint stays hidden.
      val desVisibilty = requireArguments().getBoolean("show")
      if (desVisibilty) {
        requireView().findViewById<TextView>(R.id.tvLessDescText).visibility = View.VISIBLE
      } else {
        requireView().findViewById<TextView>(R.id.tvLessDescText).visibility = View.GONE

      }
      val retailText = requireArguments().getString("name")

      requireView().findViewById<TextView>(R.id.tvDate).text = date
      requireView().findViewById<TextView>(R.id.tvRRbname).text = retailText
      requireView().findViewById<TextView>(R.id.tvNameTitle).text = retailText
      // The percentage is formatted as the value plus a percent sign, so a
      // max_amount_garage_can_request of 20 gives "20%".
      requireView().findViewById<TextView>(R.id.tvLessDescText).text =
        getString(
          R.string.maximum_20_less_from_total_amount,
          "${reconPopupData?.max_amount_garage_can_request}%"
        )



      // garage_retail picks the prefilled amount: true uses finalAmount from the parcel, false
      // uses the "amount" string argument.
      if (retail) {
        requireView().findViewById<EditText>(R.id.edtCarVariant).setText(
          reconPopupData?.finalAmount.toString()
        )

      } else {
        requireView().findViewById<EditText>(R.id.edtCarVariant).setText(
          amount
        )
      }
    }

  }


  override fun onClick(v: View?) {
    when (v?.id) {
      requireView().findViewById<AppCompatTextView>(R.id.tvCancel).id -> {
        dismiss()
      }
      requireView().findViewById<AppCompatTextView>(R.id.tvSendReq).id -> {
        val intent = Intent()
        intent.putExtra("remark", requireView().findViewById<EditText>(R.id.etRemarks).text.toString())
        // With no target fragment set, the remark is not delivered, but the dialog still closes.
        targetFragment?.onActivityResult(targetRequestCode, 11, intent)
        dismiss()

      }

    }

  }


}
