/*
 * Shows vehicle registration, insurance and PUCC details for a registration number, and lets the
 * user copy groups of those details to the clipboard. The number comes from the fragment arguments
 * or from the search field. The result observer and click handlers are registered before the first
 * request is made. Each request shows the progress bar; the observer hides it again, fills the
 * card's text views and stores the result for the copy handlers. A failure hides the card, shows
 * any error message and, for code 105, opens the session dialog.
 */
package cyvirel.executive.fragments.views.orders

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputEditText

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.MoreCarInfoViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.jobcard.CarInfo
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MoreCardInfo : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the host activity and other
     * fragments of that activity get the same instance and the same car info LiveData.
     */
    private val moreCardInfo by sharedViewModel<MoreCarInfoViewModel>()
    /**
     * Last result delivered in a Success. The registration, insurance and PUCC copy handlers read
     * it. It stays null until a CarInfo with a result arrives, and the copy handlers pass its
     * nulls into the format.
     */
    private var result: cyvirel.executive.models.orders.jobcard.Result? = null

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragment.BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Both arguments are optional; a missing bundle or key yields null.
        val regNo = arguments?.getString("registration_no")
        val title = arguments?.getString("title")
        setObserver()
        setonClickListener()
        requireView().findViewById<Toolbar>(R.id.toolbarMoreCarInfo).setNavigationOnClickListener {
            popBackStack()
        }
        // Any non-empty title switches the toolbar and heading to the chassis texts. The title's
        // own value is never displayed.
        if (!title.isNullOrEmpty()){
            requireView().findViewById<Toolbar>(R.id.toolbarMoreCarInfo).title =getString(R.string.text_chassis_more_car_info)
        requireView().findViewById<TextView>(R.id.textView74).text =getString(R.string.text_vechile_Details)
        }


        // Loads at once only when a registration number was passed in; otherwise the screen waits
        // for the search button.
        regNo?.let {
            moreCardInfo.getCarInfoApi(it)
            requireView().findViewById<ProgressBar>(R.id.pbMoreCarInfo).visibility = View.VISIBLE

        }

    }

    /**
     * All five views share this fragment as listener, and onClick tells them apart by view id.
     */
    private fun setonClickListener() {
        requireView().findViewById<ImageView>(R.id.ivCopyVehicle).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCopyRegisteration).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCopyIns).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCopyPUCC).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btSearchUser).setOnClickListener(this)
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.ivCopyRegisteration -> {
                // Builds the registration text from the stored result rather than from the text
                // views. It fills manufacture date, chassis, engine, cubic capacity and wheelbase,
                // in that order.
                val string = String.format(
                    requireContext().getString(R.string.tex_reg_copy),
                    result?.rcManuMonthYr,
                    result?.rcChasiNo,
                    result?.rcEngNo,
                    result?.rcCubicCap,
                    result?.rcWheelbase,
                )
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Every copy branch uses the same clip label; only the copied text differs.
                val clip = ClipData.newPlainText(getString(R.string.text_vehicle_category), string)
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(context, getString(R.string.copy_to_clipboard))
            }
            R.id.ivCopyVehicle -> {
                // Unlike the other copy branches, this one reads the category from the displayed
                // text view, so it copies exactly what is on screen.
                val string = String.format(
                    requireContext().getString(R.string.text_vehicle_copy),
                    requireView().findViewById<TextView>(R.id.tvVecCate).text.toString()
                )
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(getString(R.string.text_vehicle_category), string)
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(context, getString(R.string.copy_to_clipboard))
            }
            R.id.ivCopyIns -> {
                // Fills company, policy number and validity, in that order, from the stored
                // result.
                val string = String.format(
                    requireContext().getString(R.string.text_ins),
                    result?.rcInsuranceComp,
                    result?.rcInsurancePolicyNo,
                    result?.rcInsuranceUpto,
                )
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(getString(R.string.text_vehicle_category), string)
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(context, getString(R.string.copy_to_clipboard))
            }
            R.id.ivCopyPUCC -> {
                // Fills PUCC number and validity from the stored result.
                val string = String.format(
                    requireContext().getString(R.string.tex_pucc_copy),
                    result?.rcPuccNo,
                    result?.rcPuccUpto,
                )
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(getString(R.string.text_vehicle_category), string)
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(context, getString(R.string.copy_to_clipboard))
            }

            R.id.btSearchUser -> {
                // There is no trimming, so an input of only spaces still counts as non-empty and
                // starts a request, while an empty field does nothing.
                val regNo = requireView().findViewById<TextInputEditText>(R.id.etRegNo).text.toString()
                if (regNo.isNotEmpty()) {
                    moreCardInfo.getCarInfoApi(regNo)
                    requireView().findViewById<ProgressBar>(R.id.pbMoreCarInfo).visibility = View.VISIBLE
                }

            }
        }
    }

    private fun setObserver() {
        // Bound to the fragment's lifecycle through this, and the EventObserver wrapper delivers
        // the unwrapped ResultState as it.
        moreCardInfo.getCarInfo().observe(this, EventObserver {
            // Hidden before branching, so the progress bar clears on both success and failure.
            requireView().findViewById<ProgressBar>(R.id.pbMoreCarInfo).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // shown is the result returned by the let block. It is null when data is null,
                    // when data is not a CarInfo, or when the CarInfo has no result. In the last
                    // two cases the card is first made visible and its fields cleared, then hidden
                    // again below.
                    val shown = it.data?.let { x ->

                        requireView().findViewById<CardView>(R.id.cvCarInfo).visibility = View.VISIBLE

                        val response = x as? CarInfo
                        // Overwritten even with null, so after an empty response the copy handlers
                        // see no previous values.
                        result = response?.result
                        val carResult = response?.result
                        // The copy icons are only made visible here, once a response has been
                        // shown.
                        requireView().findViewById<ImageView>(R.id.ivCopyVehicle).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.ivCopyRegisteration).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.ivCopyIns).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.ivCopyPUCC).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvVecCate).text = carResult?.rcVchCatg
                        requireView().findViewById<TextView>(R.id.tvManufature).text = carResult?.rcManuMonthYr
                        requireView().findViewById<TextView>(R.id.tvChasisNumber).text = carResult?.rcChasiNo
                        requireView().findViewById<TextView>(R.id.tvEngineNumber).text = carResult?.rcEngNo
                        requireView().findViewById<TextView>(R.id.tvEngineCubic).text = carResult?.rcCubicCap
                        requireView().findViewById<TextView>(R.id.tvWheelbase).text = carResult?.rcWheelbase
                        requireView().findViewById<TextView>(R.id.tvInsComp).text = carResult?.rcInsuranceComp
                        requireView().findViewById<TextView>(R.id.tvPolicyNumber).text = carResult?.rcInsurancePolicyNo
                        requireView().findViewById<TextView>(R.id.tvInsuranceValid).text = carResult?.rcInsuranceUpto
                        requireView().findViewById<TextView>(R.id.tvPuccNumber).text = carResult?.rcPuccNo
                        requireView().findViewById<TextView>(R.id.tvPucc).text = carResult?.rcPuccUpto
                        carResult
                    }
                    // Hide the card when there is no data or no result to show
                    if (shown == null) {
                        requireView().findViewById<CardView>(R.id.cvCarInfo).visibility = View.GONE
                    }
                }
                is ResultState.Failure -> {
                    requireView().findViewById<CardView>(R.id.cvCarInfo).visibility = View.GONE
                    // An empty message skips the toast, but the code check below still runs.
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(
                            requireContext(),
                            it.errorMessage
                        )
                    }
                    // Error code 105 opens the session dialog in addition to any toast shown
                    // above.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })


    }

    /**
     * BaseFragment inflates this layout, and every findViewById in this class looks up its views.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_car_info
    }

    /**
     * Required by RecyclerItemClickListener; this screen has no list items, so it does nothing.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

    }

}
