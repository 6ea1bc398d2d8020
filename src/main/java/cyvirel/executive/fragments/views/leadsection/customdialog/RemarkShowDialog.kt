/*
 * Shows a given remark text in a full-width dialog that closes on the cross icon or on a tap
 * outside.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import cyvirel.executive.R

class RemarkShowDialog(context: Context, private var remark: String
) : Dialog(context), View.OnClickListener {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.remarks_show_layout)
    window?.setLayout(-1, -2)
    window?.setBackgroundDrawableResource(R.color.transparent)
    setCanceledOnTouchOutside(true)
    findViewById<TextView>(R.id.tvRemarkDesc).text = remark
    findViewById<ImageView>(R.id.ivCross).setOnClickListener(this)
  }



  /**
   * Only ivCross has this listener, so in practice every click that reaches here dismisses the
   * dialog.
   */
  override fun onClick(v: View?) {
    when(v?.id){
      findViewById<ImageView>(R.id.ivCross).id ->{
        dismiss()
      }

    }
  }


}
