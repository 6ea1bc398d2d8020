package cyvirel.executive.fragments.views.orders

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderEstimateAdapter
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveReasonModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.EstimateRemoveItems
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.FragmentFactory

class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private var packageId = 0
    private lateinit var packageListAdapter: OrderEstimateAdapter
    private lateinit var serviceListAdapter: OrderEstimateAdapter
    private var packageName: String? = ""
    private var isPackageRemoved: Boolean = false
    private var packageNameTotal = 0.0
    private lateinit var orderId: String
    private var type = ""
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private var reasonList: ArrayList<ServiceRemoveReasonModel>? = null
    private val removeItems: ArrayList<OrderEstimateMergedModel> = ArrayList()
    private val removeServiceItems: ArrayList<EstimateRemoveItems> = ArrayList()
    private val removePackage: ArrayList<EstimateRemoveItems> = ArrayList()
    private val packageRemove: EstimateRemoveItems = EstimateRemoveItems()
    private var mTotal = 0.0
    private var removedPosition = 0
    private var isMilesRemoved = 0
    private var jobCardOrderModel: OrderModel ?= null

    ///////////////////////////////because of coupon code////////////////////////////////
    private fun setCouponCodeAndDescription(orderEstimate: OrderEstimateResponseModel) {

        // Coupon details are shown only when hosted by OrderWrapperActivity; otherwise nothing
        // changes.
        if(activity is OrderWrapperActivity) {
            val couponCode = orderEstimate.couponCode
            val couponDescription = orderEstimate.couponDescription
            val couponId = orderEstimate.couponId
            val amcText = orderEstimate.amcText
            jobCardOrderModel?.ordersCoupons?.couponDetail?.code = couponCode
            // The wrapper's coupon header only updates when badges are present. The order model's
            // coupon code is updated either way.
            orderEstimate.header_badges_array?.let {
                (activity as OrderWrapperActivity).setCouponCode(
                    couponCode,
                    couponDescription, couponId, amcText, it,
                    orderEstimate.health_card_display.toString()
                )
            }
        }
    }

    private fun removePackageServiceItems() {
        // Drops every pending removal, both services and the package, so a reload starts with
        // nothing queued.
        removeItems.clear()
        removeServiceItems.clear()
        removePackage.clear()
        isMilesRemoved = 0
    }

    private fun addMilePartClickable(isClick: Boolean) {
        // The parameter is inverted: true dims the add-parts card to half opacity and disables it,
        // and false restores it.
        if (isClick) {
            requireView().findViewById<CardView>(R.id.addParts).alpha = 0.5.toFloat()
            requireView().findViewById<CardView>(R.id.addParts).isEnabled = false
        } else {
            requireView().findViewById<CardView>(R.id.addParts).alpha = 1.toFloat()
            requireView().findViewById<CardView>(R.id.addParts).isEnabled = true
        }
    }

    private fun openServiceRemoveDialog() {
        val bundle = Bundle()
        bundle.putParcelableArrayList(AppENUM.DATA, reasonList)
        bundle.putBoolean("JOBCARD_UPDATE", false)
        val dialog = FragmentFactory.fragmentCustomDialog("ServiceRemoveDialog", bundle)
        if (dialog != null) {
            // Request code 1 routes the dialog's result to onActivityResult here. The resultCode,
            // not the request code, decides what is removed.
            dialog.setTargetFragment(this, 1)
            dialog.show(requireFragmentManager(), dialog::class.java.name)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // Result code 1 removes without a reason. Code 2 carries the chosen reason id in the
            // extras.
            1 -> {
                removePackageOrPart(type, removedPosition)
                addMilePartClickable(false)
            }
            2 -> {

                // With no extras this becomes the text "null" rather than a number.
                val reasonId = data?.extras?.getInt("other_reason").toString()
                if (isPackageRemoved) {
                    if (packageId > 0) {
                        packageNameTotal = 0.0
                        // packageRemove is one reused instance, so removePackage never holds more
                        // than one entry.
                        packageRemove.order_id = orderId
                        packageRemove.package_id = packageId
                        packageRemove.reason_id = reasonId
                        packageRemove.gm_num = "0"
                        removePackage.clear()
                        removePackage.add(packageRemove)
                    }
                    // A "--" package name means no package is on screen, so the running total and
                    // list are left alone. This also skips the reset of isPackageRemoved below.
                    if (requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text.toString() == "--"){
                        return
                    }
                    // Take every package line out of mTotal, counting a null total as zero. For
                    // example, lines of 500 and 300 lower mTotal by 800.
                    for (item in packageList) {
                        var total = item.cyviRelOrder?.total
                        if (total == null) {
                            total = "0.0"
                        }
                        mTotal -= total.toDouble()
                    }

                    packageList.clear()
                    packageListAdapter.notifyDataSetChanged()
                    requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                        View.GONE
                    setTotalAndFinalAmount()
                } else {
                    removePackageOrPart(type, removedPosition, reasonId)
                }
            }
        }
        // Clear the flag whatever the result code, so the next dialog result defaults to a service
        // or part removal.
        isPackageRemoved = false
    }
    ///////////////////////////////send estimate to Customer////////////////////////////////
    fun sendEstimateToCustomer() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.layout_estimate_send, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(v).show()

        if (jobCardOrderModel?.lead?.leadCoupon?.code.isNullOrEmpty()) {
            dialog.findViewById<AppCompatTextView>(R.id.tvCoupon)!!.text =
                getString(R.string.text_no_coupon_applicable)
        } else {
            dialog.findViewById<AppCompatTextView>(R.id.tvCoupon)!!.text =
                jobCardOrderModel?.lead?.leadCoupon?.code
        }
        // Button handlers are attached only when jobCardOrderModel is set. Otherwise the dialog
        // shows but its buttons do nothing.
        jobCardOrderModel?.let { orderModel ->
            v.findViewById<AppCompatEditText>(R.id.emailET).setText(orderModel.email)
            v.findViewById<AppCompatEditText>(R.id.mobileET).setText(orderModel.phone)

            v.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                val email = v.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
                val mobile = v.findViewById<AppCompatEditText>(R.id.mobileET).text.toString().trim()
                // Mobile is required. Email is optional but must match the platform email pattern
                // when it is given.
                if (mobile.isEmpty()) {
                    CommonUtils.showToast(requireContext(), getString(R.string.please_enter_mobile))
                    return@setOnClickListener
                }
                else if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(
                        email
                    ).matches()
                ) {
                    CommonUtils.showToast(requireContext(), getString(R.string.text_valid_email))
                    return@setOnClickListener
                }
                CommonUtils.hideKeyboard(requireActivity())
                showCircularProgressDialog(getString(R.string.text_loading))
                dialog.dismiss()
                val params = HashMap<String, String>()
                params["order_id"] = orderModel.orderId ?: ""
                params["email"] = email
                params["mobile"] = mobile
                getOrderViewModel().sendEstimateToCustomer(params)
            }
            // Declining only resends the edit notification and needs nothing but the order id.
            v.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                showCircularProgressDialog(getString(R.string.text_loading))
                dialog.dismiss()
                val params = HashMap<String, String>()
                params["order_id"] = orderModel.orderId ?: ""
                getOrderViewModel().resendEditNoti(params)
            }
        }
    }

    /**
     * Stops both the inline progress bar and the pull-to-refresh spinner, whichever started the
     * load.
     */
    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
            false
    }

    private fun setData(orderEstimate: OrderEstimateResponseModel) {
        // Clear both lists first so a refresh replaces rows instead of appending to them.
        packageList.clear()
        servicesList.clear()
        val listGetSet: Int? =
            orderEstimate.gstGarageEstimateItems?.size?.plus(orderEstimate.gstGoMechEstimateItems?.size!!)
        listGetSet!!.toInt()

        // Health card visibility is only toggled outside other countries and for order types other
        // than 109.
        if (!checkOtherCountry()) {
            if (jobCardOrderModel?.orderType != 109) {
                if (orderEstimate.health_card_display == "1") {
                    jobCardOrderModel?.showHealthCard = "true"
                    (activity as OrderWrapperActivity).addHealthCard()
                } else {
                    jobCardOrderModel?.showHealthCard = "false"
                    (activity as OrderWrapperActivity).removeHealthCard()
                }
            }
        }
        // mTotal is rebuilt from the CyviRel items alone, covering both package and service
        // lines.
        mTotal = 0.0
        val gstGarageEstimateItems = orderEstimate.gstGarageEstimateItems ?: arrayListOf()

        val gstGoMechEstimateItems = orderEstimate.gstGoMechEstimateItems ?: arrayListOf()

        packageName = ""
        packageNameTotal = 0.0
        for (mtData in gstGoMechEstimateItems) {
            // Items with a package id above zero form the package. A null or zero id puts the item
            // in the services list.
            if ((mtData.packageId?.toInt() ?: 0) > 0) {
                val mergeGoMechGarage = OrderEstimateMergedModel()
                mergeGoMechGarage.cyviRelOrder = mtData
                // When several package items exist, the name and id come from the last one, while
                // packageNameTotal sums them all.
                packageName = mtData.packageName ?: ""
                mtData.packageId?.let { packageId = it.toInt() }
                packageNameTotal += mtData.total?.toDouble() ?: 0.0
                packageList.add(mergeGoMechGarage)
            } else {
                val mergeGoMechGarage = OrderEstimateMergedModel()
                mergeGoMechGarage.cyviRelOrder = mtData
                servicesList.add(mergeGoMechGarage)
            }
            mTotal += mtData.total?.toDouble() ?: 0.0
        }
        // Garage totals are only parsed here; they are not added to mTotal
        for (mtData in gstGarageEstimateItems) {
            val total = mtData.total ?: continue
            total.toDouble()
        }
        requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text = packageName
        requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech).text =
            getString(R.string.rs_with_double, "$packageNameTotal")
        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text =
            getString(R.string.coupon_rs, orderEstimate.totalDiscount ?: "0.0")

        setTotalAndFinalAmount(orderEstimate)
        showPlaceHolder()

        (packageListAdapter).garage = false
        (serviceListAdapter).garage = false
        packageListAdapter.notifyDataSetChanged()
        serviceListAdapter.notifyDataSetChanged()

    }
}
