package cyvirel.executive.fragments.views.orders

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.AppENUM
import kotlin.math.absoluteValue

/**
 * Shows an order's total, discount and final amounts, and passes flat-discount, AMC and
 * voice-remark values up to the host activity. It must be hosted by OrderWrapperActivity, or the
 * casts below throw ClassCastException.
 */
class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private var isFirstAmc: Boolean = false
    private var crType: String = ""
    private var jobCardOrderModel: OrderModel? = null

    private fun setTotalAndFinalAmount(orderEstimate: OrderEstimateResponseModel) {
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
            getString(R.string.total_rs, orderEstimate.totalAmount)

        orderEstimate.totalDiscount?.let {
            if (requireView().findViewById<AppCompatTextView>(R.id.tvCoupon) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text =
                    getString(R.string.coupon_rs, it)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text =
            getString(R.string.final_rs, orderEstimate.discountedAmount)


        // A null slotDiscount does not match "0", so it falls through to the RETAIL check. When
        // neither branch matches, the row keeps whatever visibility it already had.
        if (orderEstimate.slotDiscount.equals("0")) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSlotDiscount).visibility =
                View.INVISIBLE
        } else if (crType.equals(AppENUM.LoginType.RETAIL)) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSlotDiscount).visibility =
                View.VISIBLE
        }

        // The text is set even when the row is hidden. absoluteValue drops the sign, so "-50"
        // displays as "50.0".
        requireView().findViewById<AppCompatTextView>(R.id.tvSlotDiscount).text =
            getString(
                R.string.text_slot_discount,
                orderEstimate.slotDiscount?.toDouble()?.absoluteValue.toString()
            )

        orderEstimate.flatDiscount?.let {
            (activity as OrderWrapperActivity).setFlatDiscount(it)
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text =
                getString(R.string.flat_rs, it)
        } ?: kotlin.run {
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text =
                getString(
                    R.string.flat_rs, "0"
                )
        }

        orderEstimate.isAmc?.let {
            (activity as OrderWrapperActivity).setAmc(it)
            addMilePartClickable(it)
        }

        orderEstimate.isFirstAMC?.let {
            // This must run before the isAmc block below, which reads isFirstAmc. When isFirstAMC
            // is null, the value from an earlier call is kept.
            isFirstAmc = it
            (activity as OrderWrapperActivity).setFirstAmc(isFirstAmc)
        }

        orderEstimate.audio_remarks_url?.let { (activity as OrderWrapperActivity).setVoice(it) }

        // The AMC discount row is only touched when isAmc is present. Otherwise its visibility and
        // text stay as they were.
        orderEstimate.isAmc?.let { isAmc ->
            if (isAmc && isFirstAmc) {
                requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                    View.VISIBLE

                requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).text =
                    getString(
                        R.string.amc_discount,
                        orderEstimate.amc_discount
                    )
            } else if (orderEstimate.amcText?.isNotEmpty() == true) {
                if (orderEstimate.amc_discount?.toDouble() != null && orderEstimate.amc_discount?.toDouble()!! > 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                        View.VISIBLE

                    requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).text =
                        getString(
                            R.string.amc_discount,
                            orderEstimate.amc_discount
                        )
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                        View.INVISIBLE
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                    View.INVISIBLE
            }
        }
    }

    /**
     * Fills the same rows from jobCardOrderModel. A row is updated only when its field is
     * non-null, so missing fields leave the earlier text in place.
     */
    private fun setTotalAndFinalAmount() {

        jobCardOrderModel?.totalDiscount?.toString()?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                ?.let { view -> view.text = context?.getString(R.string.coupon_rs, this) }
        }

        jobCardOrderModel?.flatDiscount?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat)?.let { t ->
                t.text = getString(R.string.flat_rs, this)
            }
        }

        jobCardOrderModel?.totalAmount?.let { tAmount ->
            if (requireView().findViewById<AppCompatTextView>(R.id.tvTotal) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
                    getString(R.string.total_rs, tAmount)
            }
        }


        jobCardOrderModel?.dicountedAmount?.let { tDiscountedAmount ->
            if (requireView().findViewById<AppCompatTextView>(R.id.tvFinal) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text =
                    getString(R.string.final_rs, tDiscountedAmount)
            }
        }
    }
}
