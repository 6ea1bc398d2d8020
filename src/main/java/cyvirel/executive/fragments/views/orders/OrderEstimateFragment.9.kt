package cyvirel.executive.fragments.views.orders

import android.graphics.Bitmap
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.kyanogen.signatureview.SignatureView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.ManagePermissions

class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private lateinit var managePermissions: ManagePermissions
    private var bitmap: Bitmap? = null
    private var jobCardOrderModel: OrderModel? = null
    private fun approveEstimateConfirmed(dialog: AlertDialog, context: OrderEstimateFragment,
                                         view: View?) {
        dialog.dismiss();
        context.getOrderViewModel()
                .hitEstimateApprovedApi(context.jobCardOrderModel?.orderId);
        context.showLoader();
    }

    private fun approveEstimateSignatureClicked(context: OrderEstimateFragment, dialog: AlertDialog,
                                                view: View?) {

        // From Android M, permissions are granted at runtime, so the signature pad opens only
        // after checkPermissions passes. Otherwise this dialog stays open. Older versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (context.managePermissions.checkPermissions()) {
                dialog.dismiss();
                context.callSignatureFunction();
            }
        } else {
            dialog.dismiss();
            context.callSignatureFunction();
        }
    }

    private fun callSignatureFunction() {
        // Throws IllegalStateException if the fragment is detached, before anything is inflated.
        requireActivity();
        val inflater: LayoutInflater = LayoutInflater.from(requireContext());
        val views: View =
                inflater.inflate(R.layout.layout_customer_signature, null);
        val alerter = AlertDialog.Builder(requireContext());
        alerter.setView(views);

        var dialog = alerter.show();

        views.findViewById<AppCompatTextView>(R.id.clearSign).setOnClickListener {
            // Clearing only wipes the drawing. The dialog stays open for a new signature.
            views.findViewById<SignatureView>(R.id.signature_view).clearCanvas();
        }

        views.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss();
        }

        views.findViewById<AppCompatTextView>(R.id.tvSaveSignature).setOnClickListener {
            dialog.dismiss();
            // Read after dismiss, since dismissing does not discard the inflated views. The bitmap
            // is kept in the fragment.
            bitmap =  views.findViewById<SignatureView>(R.id.signature_view).signatureBitmap;
            getOrderViewModel().hitEstimateApprovedApi(jobCardOrderModel?.orderId);

        }
    }

    // Replaces the job card and recalculates the amounts
    fun updateJobCard(jobCard: OrderModel?) {
        jobCardOrderModel = jobCard;
        setTotalAndFinalAmount();
    }

    override fun getFragmentLayout() = R.layout.fragment_order_estimate;

}
