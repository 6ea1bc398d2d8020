/*
 * Shows a read-only summary of an order's services in a dialog fragment: package and grand total
 * amounts as text and the service items in a vertical list. Data comes only from the DATA
 * parcelable argument; without arguments the layout shows as inflated. A click on the close text
 * dismisses it.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModels
import cyvirel.executive.fragments.views.delayReason.DelayServiceItemAdapter
import cyvirel.executive.utils.AppENUM

class ServicesCustomDialog : AppCompatDialogFragment() , View.OnClickListener {
  private var delayReasonDataModels: DelayReasonDataModels? = null
  /**
   * Assigned only when the parcel has a service item list, and never read elsewhere in this class,
   * so it can stay unset.
   */
  private lateinit var  delayServiceItemAdapter: DelayServiceItemAdapter
  override fun onResume() {
    // Sizes the window to full width and content height before super.onResume; dialog and window
    // must exist by now.
    val params = dialog!!.window!!.attributes
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    dialog?.window?.attributes = params
    dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
    super.onResume()
  }

  override fun onPause() {

    super.onPause()
  }
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<AppCompatTextView>(R.id.tvCloseText)
      .setOnClickListener(this)
    if (arguments != null) {
      delayReasonDataModels = requireArguments().getParcelable(AppENUM.DATA)
      setData()
    }
    }
    private fun setData() {
      requireView().findViewById<TextView>(R.id.tvPackageMoney).text = "${delayReasonDataModels?.order?.amount}"
      requireView().findViewById<TextView>(R.id.tvTotalMoney).text = "${delayReasonDataModels?.grandTotal}"

      val rvParts = requireView().findViewById<RecyclerView>(R.id.rvParts)
      rvParts?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

      // With no item list the RecyclerView keeps its layout manager but gets no adapter, so the
      // list shows empty.
      delayReasonDataModels?.serviceItemsList?.let {
        delayServiceItemAdapter = DelayServiceItemAdapter(it)
        rvParts.adapter = delayServiceItemAdapter
      }

    }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.layout_services_part, container, false)
  }

  /**
   * Only tvCloseText has this listener, so every click it receives closes the dialog.
   */
  override fun onClick(v: View?) {
    dismiss()
  }


}
