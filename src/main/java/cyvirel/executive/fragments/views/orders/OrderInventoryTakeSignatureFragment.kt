/*
 * Captures a signature: Clear wipes the drawing canvas, and Save closes the fragment and posts a
 * SignatureEvent on the default EventBus carrying a label string and the drawn bitmap.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import cyvirel.driver.fragments.eventbus.SignatureEvent
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import kotlinx.android.synthetic.main.take_signature.*
import org.greenrobot.eventbus.EventBus

class OrderInventoryTakeSignatureFragment : BaseFragment(),View.OnClickListener {
    override fun getFragmentLayout(): Int {
        return R.layout.take_signature
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        // Both buttons share this fragment as listener; onClick tells them apart by view id.
        btnClear!!.setOnClickListener(this)
        btnSave!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnClear) {
            signature_view!!.clearCanvas()
        } else if (v.id == R.id.btnSave) {
            dismiss()
            // A plain post reaches only subscribers registered at this moment; one that registers
            // later never sees this signature.
            EventBus.getDefault().post(
                SignatureEvent(
                        getString(R.string.signature_image), signature_view!!.signatureBitmap
                )
            )
        }
    }

}
