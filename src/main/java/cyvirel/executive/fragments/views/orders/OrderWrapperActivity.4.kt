package cyvirel.executive.fragments.views.orders

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.fragments.adapters.orders.AllTagsAdapter
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

class OrderWrapperActivity : BaseActivity<BaseViewModel>(), View.OnClickListener {

    companion object

    private lateinit var orderDetailsPagerAdapter: OrderDetailsPagerAdapter
    private var jobCardOrderModel: OrderModel? = null
    private var mAlertDialog: AlertDialog? = null
    private lateinit var generateLinkDialog: AlertDialog
    private var allTagsAdapter: AllTagsAdapter? = null

    // Observers for order details, payment links, insurance code and duplicate order results
    private fun setOrderObserver() {
        viewModel.orderDetailStatus.observe(this, EventObserver { result: ResultState ->
            showLoader(false)
            when (result) {
                is ResultState.Success<*> -> {
                    // Any payload that is not a list ends the screen. An empty list shows a toast
                    // and also ends it. Otherwise only the first order is used.
                    val orderModels = result.data as? List<OrderModel?>
                    if (orderModels == null) finish()
                    else {
                        if (orderModels.isNotEmpty()) {
                            jobCardOrderModel = orderModels[0]
                            // Submitted only if the tags adapter already exists. The same badge
                            // list also goes to setTagView.
                            allTagsAdapter?.differ ?.submitList(jobCardOrderModel?.header_badges_array?.toList())
                            setTagView(jobCardOrderModel?.header_badges_array?.toList())
                            // A null order type falls back to GENERAL when building the pager.
                            setFragmentInViewPager(jobCardOrderModel, if (jobCardOrderModel?.orderType != null) jobCardOrderModel?.orderType!! else AppENUM.OrderTypeENUM.GENERAL)
                            // Listeners are attached only once an order has loaded, so the buttons
                            // do nothing before that.
                            setClickListener()
                        } else {
                            CommonUtils.showToast(this, getString(R.string.data_not_found))
                            finish()
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                    finish()
                }
            }
        })

        viewModel.generateLinkLiveData.observe(this, EventObserver { result: ResultState ->
            findViewById<ProgressBar>(R.id.pbPayment).visibility = View.GONE
            when (result) {
                is ResultState.Success<*> -> {
                    val serverResponse = result.data as? ServerResponse ?: return@EventObserver
                    val generatedLink = serverResponse.data as String?
                    CommonUtils.showToast(this, serverResponse.message)
                    // generateLinkDialog must be initialised before this result arrives, and its
                    // layout must contain tvGeneratingLink.
                    generateLinkDialog.findViewById<TextView>(R.id.tvGeneratingLink)!!.visibility = View.GONE
                    jobCardOrderModel?.generatedLink = generatedLink
                    setGeneratedLink(generateLinkDialog, generatedLink)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                    generateLinkDialog.findViewById<ConstraintLayout>(R.id.clGenerateAndSend)!!.visibility = View.GONE
                }
            }
        })

        viewModel.sendPaymentLinkLiveData.observe(this, EventObserver { result: ResultState ->
            generateLinkDialog.dismiss()
            when (result) {
                is ResultState.Success<*> -> {
                    val serverResponse = result.data as? ServerResponse ?: return@EventObserver
                    CommonUtils.showToast(this, serverResponse.message)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                }
            }
        })

        viewModel.sendInsCodeListener().observe(this, EventObserver { result: ResultState ->
            when (result) {
                is ResultState.Success<*> -> {
                    val serverResponse = result.data as? ServerResponse ?: return@EventObserver
                    CommonUtils.showToast(this, serverResponse.message)
                    // Only when the insurance dialog exists is the code frozen and the spinner's
                    // selection passed on as the garage id.
                    if (mAlertDialog != null) {
                        jobCardOrderModel?.setCodeFreezed(true)
                        val garageId = mAlertDialog?.findViewById<Spinner>(R.id.spinnerCode)?.selectedItem.toString()
                        // Page 0 is the details page. Only an OrderDetailsInsuranceFragment there
                        // receives the garage id.
                        val orderDetailsFragment = orderDetailsPagerAdapter.getItem(0)
                        if (orderDetailsFragment is OrderDetailsInsuranceFragment) orderDetailsFragment.insertGarageId(garageId)
                        mAlertDialog?.dismiss()
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                    mAlertDialog?.dismiss()
                }
            }
        })

        viewModel.duplicateOrderStatus().observe(this, EventObserver { result: ResultState ->
            showLoader(false)
            when (result) {
                is ResultState.Success<*> -> {
                    val serverResponse = result.data as? ServerResponse ?: return@EventObserver
                    CommonUtils.showToast(this, serverResponse.message)
                    val dupOrderModel = serverResponse.data as? OrderModel
                    // Status and refresh change only when the response carries an OrderModel. The
                    // toast shows either way.
                    if (dupOrderModel != null) {
                        setStatus(dupOrderModel.orderStatus)
                        setRefreshEnable(true)
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                }
            }
        })
    }

    private fun setClickListener() {
        findViewById<AppCompatTextView>(R.id.btnOne).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivChat).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.btnTwo).setOnClickListener(this)
        findViewById<ImageButton>(R.id.menuItem).setOnClickListener(this)
        findViewById<ImageButton>(R.id.moreOptions).setOnClickListener(this)
    }
}
