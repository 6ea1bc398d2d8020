/*
 * Shows an order's payment screen (car header, totals, due amount, payment rows, a payment QR code
 * and up to two payment-proof photos) and drives payments, refunds, row deletions and order
 * completion through the activity-shared OrderViewModel. When nothing is shown yet, onResume reads
 * the order from the arguments, calls setData to request payment data and calls createFirebaseRef
 * to list photos already stored for the order. Every later action fires a view-model call whose
 * result comes back through one of the LiveData observers registered in setObserver, and those
 * observers often fire the next request. isAddPayment records whether payment data is loading
 * (100), loaded (200) or failed (300), and it gates the add-payment and completion paths. Photos
 * live in paymentImages, where a null imageRef marks a local image that tvUpdate uploads to
 * Firebase Storage before the stored paths are sent to the server.
 */
package cyvirel.executive.fragments.views.orders

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import cyvirel.executive.R
import cyvirel.executive.api.model.PaymentDelete
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderPaymentListingModelAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.PaymentRefundCustomDialog
import cyvirel.executive.fragments.views.orders.CustomDialog.ImagePreviewDialog
import cyvirel.executive.interfaces.PaymentRefundClick
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.UpdateEvent
import cyvirel.executive.models.orders.response.CarImage
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.PaymentDataModel
import cyvirel.executive.models.orders.response.PaymentListingModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.io.createTempFile

import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

/**
 * Acts as the row-click listener for the payment list, so only the ivOptions button is handled. It
 * also acts as the PaymentRefundClick target, which receives the amount and reason from the refund
 * dialog. View clicks for every wired button arrive through the onClick override.
 */
class OrderPaymentFragment : BaseFragment(), RecyclerItemClickListener, PaymentRefundClick{

    /**
     * Assigned in setData from the order_model argument. Every handler that reads orderId or
     * orderType assumes onResume has already run; before that, any access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var paymentOrderModel: OrderModel
    /**
     * Sent to the add-payment screen as billAmount.
     */
    private var total = 0.0
    /**
     * paid and totalPaid are reset to zero each time a payment-data result arrives; totalPaid is
     * forwarded to the add-payment screen.
     */
    private var paid = 0.0
    private var totalPaid = 0.0
    /**
     * Two-decimal text shown in total_paid_amount, for example 1500 becomes "1500.00".
     */
    private var totalPaidAmount = ""
    /**
     * Set by isPaymentAddOrComplete. The value "0" adds is_b2b=1 to the completion request and
     * switches the confirmation text to the delivered wording.
     */
    private var type = ""
    /**
     * Copied from order.is_luxury and forwarded to the add-payment screen only when non-null.
     */
    private var luxury: Int? = 0
    /**
     * Sent as coupon_code_id in completion requests only when non-empty.
     */
    private var couponCode = ""
    private var dueAmount = ""
    /**
     * QR image URL taken from the payment data. While it is null, tapping ivQrCode does nothing.
     */
    private var imageQrCode:String?=null
    /**
     * Backing list for the payment adapter, cleared and refilled on every successful payment-data
     * result.
     */
    private val paymentList = mutableListOf<PaymentListingModel>()
    /**
     * Gate for the add-payment and completion paths: 100 while a fetch or payment update is
     * pending, 200 after payment data loaded or the order status updated, 300 after a failed
     * fetch.
     */
    private var isAddPayment = 100
    /**
     * Koin's sharedViewModel scopes this to the host activity, so results posted on it by other
     * fragments of the same activity also reach the observers here.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel()
    /**
     * Last successful payment data. openDeletePaymentDialog reads a payment id from it by row
     * position.
     */
    private var dataModel: PaymentDataModel? = null

    private var storage: FirebaseStorage? = null
    private var storageRef: StorageReference? = null
    private var photosRef: StorageReference? = null
    /**
     * Points to the PaymentPictures folder under the order's storage path. It stays null until
     * createFirebaseRef runs, and while it is null, tvUpdate creates no upload tasks.
     */
    private var paymentFirebaseRef: StorageReference? = null
    /**
     * Countdown of uploads still pending. The success listener that brings it to zero sends the
     * image paths to the server.
     */
    private var paymentImagesUpload = 0
    /**
     * Order matches the photo slots: index 0 belongs to the first visible slot and index 1 to the
     * second, or index 0 alone when only the second slot is showing.
     */
    private var paymentImages: MutableList<CarImage> = mutableListOf()
    /**
     * Total-byte divisor for the upload progress percentage. It is reduced by the size of each
     * local image removed and reset to zero after a successful image update.
     */
    private var fileByteSizePostPics = 0.0
    /**
     * Bytes from uploads that already finished. Each running task adds its own progress on top of
     * this value to compute the dialog percentage.
     */
    private var totalProgressPrePics = 0.0
    /**
     * Created in initialization. isPaymentAddOrComplete and statusUpdate can be called from
     * outside this fragment, so they check isInitialized before touching it.
     */
    private lateinit var progressDialog: ProgressDialog
    private var paymentImagesUrl: ArrayList<String> = ArrayList()

    override fun getFragmentLayout(): Int {
        return R.layout.order_inventory_payment
    }

    /**
     * Observers are attached before the clicks are wired. The order itself is loaded later in
     * onResume, once the view exists, rather than here.
     */
    override fun onFragmentViewHolderCreated(baseFragmentViewHolder: BaseFragment.BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState)
        setObserver()
        setRefreshListener()
        initialization()
        showPaymentSection()
    }

    /**
     * tvAddPayment starts the photo pick for payment proof. It is made visible only for a cluster
     * CR user type or the literal "CR", compared case-insensitively; for any other user type it
     * keeps its layout visibility.
     */
    private fun showPaymentSection() {
        val userType = orderViewModel.getStringSharedPreference("user_type")
        if (userType.equals(AppENUM.UserTypeENUM.CLUSTER_CUSTOMER_REPRESENTIVE, true)||
            userType.equals("CR", true)) {
               requireView().findViewById<TextView>(R.id.tvAddPayment).visibility = View.VISIBLE
        }
    }

    /**
     * Replaces both image lists with fresh empty lists and routes every listed view to this
     * fragment's onClick.
     */
    private fun initialization() {
        progressDialog = ProgressDialog(requireContext())
        paymentImages = ArrayList()
        paymentImagesUrl = ArrayList()
        requireView().findViewById<AppCompatTextView>(R.id.add_payment).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRefund).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.add_remark).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddPayment).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvUpdate).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.deleteFirstImage).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.deleteSecondImage).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivFirstPhoto).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSecondPhoto).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivQrCode).setOnClickListener(this)



    }

    /**
     * Builds the order's storage folder from the fleet, car and order ids, for example
     * Fleet-7/Car-12/Order-A1; a null car or order id leaves that segment empty, as in Car-/. It
     * then lists the PaymentPictures folder asynchronously and fills the empty photo slots with
     * the stored images.
     */
    private fun createFirebaseRef() {
        storage = FirebaseStorage.getInstance("gs://YOUR_PROJECT_ID.appspot.com")
        storageRef = storage?.reference
        photosRef =
            storageRef?.child("cr_app_data/wf_payment_images/Fleet-${paymentOrderModel.fleetId}/Car-${paymentOrderModel.carId
                ?: ""}/Order-${paymentOrderModel.orderId ?: ""}")
        paymentFirebaseRef = photosRef?.child("PaymentPictures")
        // Load the payment pictures already uploaded for this order
        paymentFirebaseRef?.listAll()
            ?.addOnSuccessListener { listResult ->
                if (listResult.items.isNotEmpty()) {
                    // Any exception thrown inside the loop, for example requireView after the view
                    // has been destroyed, ends the loop with no message.
                    try {
                        for (value in listResult.items) {
                            val valRef = value.toString()
                            val path = valRef.substring(valRef.indexOf("cr_"))
                            val name = valRef.substring(valRef.lastIndexOf("/") + 1)
                            // Each image takes the first hidden slot. When more than two images
                            // are stored, the extra entries are still added to paymentImages but
                            // are not shown.
                            if (requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility == View.GONE) {
                                requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<AppCompatImageView>(R.id.deleteFirstImage)?.visibility =View.VISIBLE
                                Glide.with(requireContext()).load(value).fitCenter()
                                    .into(requireView().findViewById<ImageView>(R.id.ivFirstPhoto))
                            } else if (requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility == View.GONE) {
                                requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<AppCompatImageView>(R.id.deleteSecondImage)?.visibility = View.VISIBLE

                                Glide.with(requireContext()).load(value).fitCenter()
                                    .into(requireView().findViewById<ImageView>(R.id.ivSecondPhoto))
                            }
                            // Stored images get a non-null imageRef, so tvUpdate does not upload
                            // them again. createTempFile creates a file in the default temp
                            // directory for each entry.
                            paymentImages.add(
                                CarImage(value, "", createTempFile(), null, path, name)
                            )
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    Timber.tag("FirebaseStorage").d("no new car photos found")
                }
            }
            ?.addOnFailureListener { exception ->
                Timber.tag("FirebaseStorage").e(exception)
            }
    }

    /**
     * The refund button is shown only for cluster or central CR users on a razorpay order; it is
     * hidden for every other combination.
     */
    private fun showButtonAccordingToRole(is_razorpay: Boolean) {
        val userType = orderViewModel.getStringSharedPreference("user_type")
        if (userType.equals(AppENUM.UserTypeENUM.CLUSTER_CUSTOMER_REPRESENTIVE, true)
            || userType.equals(AppENUM.UserTypeENUM.CENTRAL_CUSTOMER_REPRESENTIVE, true)
        ) {
            if (is_razorpay) {
                requireView().findViewById<AppCompatTextView>(R.id.tvRefund).visibility = View.VISIBLE

            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvRefund).visibility = View.GONE


            }

        } else {
           requireView().findViewById<AppCompatTextView>(R.id.tvRefund).visibility = View.GONE

        }


    }


    /**
     * Pull-to-refresh refetches payment data for the current order, passing the checkOtherCountry
     * flag.
     */
    private fun setRefreshListener() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            .setOnRefreshListener {
                orderViewModel.getPaymentData(paymentOrderModel.orderId, checkOtherCountry())
            }
    }

    /**
     * Setup runs only while no payment rows are listed and the first photo slot is hidden, so a
     * resume after data has arrived skips it. A missing order_model argument throws
     * NullPointerException.
     */
    override fun onResume() {
        super.onResume()

        if (paymentList.isEmpty() && requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility == View.GONE) {
            arguments?.let {
                val orderModel = it.getParcelable<OrderModel>("order_model")
                        ?: throw NullPointerException("null cannot be cast to non-null type cyvirel.executive.models.orders.response.OrderModel")
                setData(orderModel)
                createFirebaseRef()
            }
        }
    }

    /**
     * Registers one handler per view-model result, each branching on ResultState Success or
     * Failure. Most handlers first clear the loading indicators, and error code 105 opens the
     * session dialog.
     */
    private fun setObserver() {
        orderViewModel.paymentLiveData.observe(this, EventObserver {

            requireView().findViewById<ProgressBar>(R.id.pbPayment)?.visibility =View.GONE
            hideCircularProgressDialog()
            // Reset on every result, whether it is a success or a failure.
            totalPaid = 0.0
            paid = 0.0
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing =false
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        if (it.data is PaymentDataModel) {
                            dataModel = it.data
                            // showButtonAccordingToRole is called only when is_razorpay is true,
                            // so a false value leaves the refund button as it was.
                            val razorpay = dataModel?.is_razorpay ?: false
                            if (razorpay) {
                                showButtonAccordingToRole(razorpay)
                            }
                            // Payment data is loaded, so add_payment and isPaymentAddOrComplete
                            // may proceed.
                            isAddPayment = 200
                            dataModel?.order?.let { order ->
                                requireView().findViewById<AppCompatTextView>(R.id.payment_status)?.text = order.payment_status
                                val formatSymbols = DecimalFormatSymbols(Locale.ENGLISH)
                                val decimalFormat = DecimalFormat("0.00", formatSymbols)
                                dueAmount = decimalFormat.format(order.total_due?.toDouble() ?: 0.0)
                                // For other countries the whole payment block, including the QR
                                // code, stays hidden and the QR image is not loaded.
                                if (checkOtherCountry()) {
                                    requireView().findViewById<ConstraintLayout>(R.id.clPayment)?.visibility = View.GONE
                                } else {
                                    // The payment block is shown only while something is still
                                    // due, for example "0.01" shows it and "0.00" hides it.
                                    if (dueAmount.toDouble()>0.0){
                                        requireView().findViewById<ConstraintLayout>(R.id.clPayment)?.visibility = View.VISIBLE
                                    }else{
                                        requireView().findViewById<ConstraintLayout>(R.id.clPayment)?.visibility = View.GONE
                                    }
                                    dataModel?.payment_qr_code?.let {
                                        imageQrCode=it
                                        Glide.with(requireContext()).load(imageQrCode).placeholder(R.drawable.cyvirel_logo).into(requireView().findViewById<ImageView>(R.id.ivQrCode))
                                    }

                                }

                                // A due of zero or below is displayed as "0.0"; for example, -5.00
                                // shows "0.0".
                                if (dueAmount.isNotEmpty()) {
                                    if (dueAmount.toDouble()>0.0) {
                                        requireView().findViewById<AppCompatTextView>(R.id.total_due_amount)?.text = dueAmount
                                        requireView().findViewById<TextView>(R.id.tvPayment)?.text = dueAmount
                                    }else{

                                        requireView().findViewById<AppCompatTextView>(R.id.total_due_amount)?.text = "0.0"
                                        requireView().findViewById<TextView>(R.id.tvPayment)?.text = "0.0"

                                    }
                                } else {
                                    requireView().findViewById<AppCompatTextView>(R.id.total_due_amount)?.text = "0.0"
                                    requireView().findViewById<TextView>(R.id.tvPayment)?.text = "0.0"

                                }
                                luxury = order.is_luxury
                                // Paid and total amounts use the same two-decimal English format
                                // as the due amount; null values show "0.00".
                                val decimalFormat1 = DecimalFormat("0.00", formatSymbols)
                                this.totalPaidAmount = decimalFormat1.format(order.total_paid?.toDouble() ?: 0.0)
                                requireView().findViewById<AppCompatTextView>(R.id.total_paid_amount)?.text = this.totalPaidAmount
                                requireView().findViewById<AppCompatTextView>(R.id.total_amount)?.text = DecimalFormat("0.00", formatSymbols).format(order.total_amount?.toDouble() ?: 0.0)
                            }
                            // The adapter is rebuilt on every result with the current user_type
                            // and cr_type. Row clicks come back to onRecyclerItemClicked.
                            dataModel?.payment?.let { list ->
                                paymentList.clear()
                                paymentList.addAll(list)
                                // An empty payment array shows the no_payment label instead of
                                // rows.
                                if (paymentList.isEmpty()) {
                                    requireView().findViewById<AppCompatTextView>(R.id.no_payment)?.visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<AppCompatTextView>(R.id.no_payment)?.visibility = View.GONE
                                }
                                val userType = orderViewModel.getStringSharedPreference("user_type")
                                val crType = orderViewModel.getStringSharedPreference("cr_type")
                                val orderPaymentListingModelAdapter = OrderPaymentListingModelAdapter(
                                        paymentList,
                                        userType,
                                        crType,
                                        this
                                )
                                requireView().findViewById<RecyclerView>(R.id.recycle_view).adapter = orderPaymentListingModelAdapter
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    // After a failure, add_payment and isPaymentAddOrComplete retry the fetch
                    // instead of proceeding.
                    isAddPayment = 300
                    CommonUtils.showToast(requireContext(),it.errorMessage)
                    if (it.errorCode==105){
                        showSessionDialog()
                    }


                }
            }
        })

        // Handles the result of hitOrderUpdate. On success the byte counters are zeroed and
        // tvUpdate is disabled until another photo is added.
        orderViewModel.paymentImagesUpdate.observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing =false

            when (it) {
                is ResultState.Success -> {
                    fileByteSizePostPics=0.0
                    totalProgressPrePics=0.0
                    updateButtonEnableOrDisable(false)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(requireActivity(),it.errorMessage)
                }

            }

        })

        // Handles the result of the payment posted by clearDueAndComplete. On success it builds
        // the same completion request as statusUpdate, without a second confirmation, and calls
        // completeOrderPayment. The cast requires the host to be OrderWrapperActivity.
        orderViewModel.updatePaymentLiveData().observe(this, EventObserver {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing =false
            when (it) {
                is ResultState.Success -> {
                    (activity as OrderWrapperActivity).setRefreshEnable(true)
                    val hashMap = HashMap<String,Any?>()
                    hashMap["order_type"] = paymentOrderModel.orderType
                    hashMap["order_id"] = paymentOrderModel.orderId
                    if (couponCode.isNotEmpty()) {
                        hashMap["coupon_code_id"] = couponCode
                    }
                    // The status_id is fixed per order type; an order type outside these three
                    // sends no status_id.
                    when (paymentOrderModel.orderType) {
                        AppENUM.OrderTypeENUM.GENERAL -> {
                            hashMap["status_id"] = 90
                        }
                        AppENUM.OrderTypeENUM.PREVENTIVE -> {
                            hashMap["status_id"] = 180
                        }
                        AppENUM.OrderTypeENUM.INSURANCE -> {
                            hashMap["status_id"] = 1400
                        }
                    }
                    // Type "0" marks the order as b2b.
                    if (type == "0") {
                        hashMap["is_b2b"] = "1"
                    }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
                    showCircularProgressDialog(getString(R.string.text_loading))
                    orderViewModel.completeOrderPayment(hashMap)


                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(requireContext(),it.errorMessage)
                    if (it.errorCode==105){
                        showSessionDialog()
                    }

                }
            }
        })

        // Handles the order-status result. Success refetches the payment data, shows the server
        // message and, when the response carries an OrderModel, passes its status to the host
        // activity. A failure other than 105 opens the PAYMENT_FAILURE dialog with the error text.
        orderViewModel.updateOrderPaymentStatus().observe(this, EventObserver {

            requireView().findViewById<ProgressBar>(R.id.pbPayment)?.visibility =View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing =false
            updateButtonEnableOrDisable(false)
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        (activity as OrderWrapperActivity).setRefreshEnable(true)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
                        // Set to 200 before the refetch, so add-payment and completion taps are
                        // allowed again right away.
                        isAddPayment = 200
                        orderViewModel.getPaymentData(paymentOrderModel.orderId, checkOtherCountry())
                        if (it.data is ServerResponse<*>) {
                            val message = it.data
                            CommonUtils.showToast(requireContext(),message.message)
                            if (message.data != null) {
                                if (message.data is OrderModel) {
                                    val orderModel = message.data
                                    val orderStatus = orderModel.orderStatus
                                    (activity as OrderWrapperActivity).markPaymentComplete(orderStatus)
                                }
                            }
                        }
                    }

                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(requireContext(),it.errorMessage)
                    if (it.errorCode==105){
                        showSessionDialog()
                    }else{
                        val bundle = Bundle()
                        bundle.putString(AppENUM.DATA, it.errorMessage)
                        FragmentFactory.fragmentCustomDialog("PAYMENT_FAILURE", bundle)?.run {
                            // Request code 1 with this fragment as target lets the dialog report
                            // back here.
                            this.setTargetFragment(this@OrderPaymentFragment, 1)
                            show(this@OrderPaymentFragment.requireFragmentManager(), this::class.java.name)

                        }
                    }
                }
            }
        })


        // Handles the result of the refund request sent from onDialogClickSuccess. On success it
        // shows the server message and refetches the payment data so the list reflects the refund.
        orderViewModel.refundPayment().observe(this, EventObserver {
            hideLoader()
            requireView().findViewById<ProgressBar>(R.id.pbPayment)?.visibility =View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing =false
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        if (it.data is ServerResponse<*>) {
                            CommonUtils.showToast(requireContext(),it.data.message)
                        }
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
                        orderViewModel.getPaymentData(paymentOrderModel.orderId, checkOtherCountry())
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(requireContext(),it.errorMessage)
                    if (it.errorCode==105){
                        showSessionDialog()
                    }
                }
            }
        })

        // Handles the result of the delete request. On success it refetches the data; the refresh
        // spinner set by the delete dialog stays on until the payment-data handler clears it.
        orderViewModel.paymentDelete.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbPayment)?.visibility =View.GONE

            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        if (it.data is ServerResponse<*>) {
                            CommonUtils.showToast(requireContext(),it.data.message)
                            orderViewModel.getPaymentData(paymentOrderModel.orderId, checkOtherCountry())
                        }
                    }
                }
                is ResultState.Failure -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = false

                    CommonUtils.showToast(requireContext(),it.errorMessage)

                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

    }

    /**
     * Colour, background, enabled state and clickable state change together, so a grey tvUpdate
     * never reacts to taps.
     */
    private fun updateButtonEnableOrDisable(isEnable: Boolean) {
        if (isEnable) {
            requireView().findViewById<TextView>(R.id.tvUpdate)
                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.water_blue))
            requireView().findViewById<TextView>(R.id.tvUpdate)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_outer_blue)
        } else {
            requireView().findViewById<TextView>(R.id.tvUpdate)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray300))
            requireView().findViewById<TextView>(R.id.tvUpdate)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_outer_grey)
        }
        requireView().findViewById<TextView>(R.id.tvUpdate)?.isEnabled = isEnable
        requireView().findViewById<TextView>(R.id.tvUpdate)?.isClickable = isEnable
    }


    /**
     * Sets the list layout first, then stores the order, shows the progress bar and starts the
     * payment-data request before filling the car header. The car name needs the car, brand and
     * model all non-null; the fuel type needs only carType. A null orderModel sets just the layout
     * manager.
     */
    private fun setData(orderModel: OrderModel?) {
        val defaultLayout = LinearLayoutManager(requireContext())
        defaultLayout.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycle_view).layoutManager = defaultLayout
        orderModel?.run {
            paymentOrderModel = this
            requireView().findViewById<ProgressBar>(R.id.pbPayment)?.visibility = View.VISIBLE
            orderViewModel.getPaymentData(orderId, checkOtherCountry())
            car?.run {
                carTbl?.let { carTbl ->
                    carTbl.brand?.let { brand ->
                        carTbl.model?.let { model ->
                            requireView().findViewById<AppCompatTextView>(R.id.tv_car_name).text =
                                    getString(R.string.two_string_with_blank_in_center, brand.name, model.name)
                        }
                        carTbl.carType?.let { carType ->
                           requireView().findViewById<AppCompatTextView>(R.id.tv_oil_mode).text=carType.name
                        }

                    }
                }
                requireView().findViewById<AppCompatTextView>(R.id.reg_no).text = registrationNo
                requireView().findViewById<AppCompatTextView>(R.id.order_id).text = paymentOrderModel.orderId
                // Tying Glide to this fragment stops the load with the fragment's lifecycle.
                Glide.with(this@OrderPaymentFragment)
                        .load(carTbl?.model?.imagePath)
                        .into(requireView().findViewById<AppCompatImageView>(R.id.image_logo))

            }
        }
    }

    /**
     * Only the ivOptions button inside a row is handled. The position is passed on as the index
     * into dataModel.payment.
     */
    override fun onRecyclerItemClicked(v: View?, position: Int, value: Any?) {
        v?.run {
            when (v.id) {
                R.id.ivOptions -> {
                    openOptionsMenu(position, this)
                }
            }
        }
    }

    private fun openOptionsMenu(position: Int, view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        popupMenu.menuInflater.inflate(R.menu.menu_delete, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener {
            // isRefreshing doubles as a busy flag: while any request runs, deletion is refused
            // with a please-wait toast.
            if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing!!) {
                openDeletePaymentDialog(position)
            }else{
                CommonUtils.showToast(requireContext(),getString(R.string.text_please_wait))
            }

            true
        }
        popupMenu.show()

    }

    /**
     * position indexes dataModel.payment, the same list the adapter was built from on the last
     * result. A null id sends no request.
     */
    private fun openDeletePaymentDialog(position: Int) {
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setMessage(getString(R.string.text_delet_payment_message))
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(R.string.o_k) { _, _ ->

            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
            val delete = PaymentDelete()
            delete.id = dataModel?.payment?.get(position)?.id
            delete.id?.let { orderViewModel.hitPaymentDeleteApi(delete) }
        }
        alertDialog.setNegativeButton(R.string.cancel) { _, _ ->

        }
        alertDialog.show()

    }

    override fun onClick(v: View) {
        when (v.id) {
            // The first slot always previews from index 0 of paymentImages.
            R.id.ivFirstPhoto -> {
                if (activity == null){
                    return
                }
                ImagePreviewDialog(paymentImages, 0,requireContext(), 1).show()

            }

            // With one image left, that image sits in the second slot at index 0, so the preview
            // starts there. With two images it starts at index 1.
            R.id.ivSecondPhoto -> {
                if (paymentImages.size == 1) {
                    if (activity == null){
                        return
                    }
                    ImagePreviewDialog(paymentImages, 0,requireContext(), 1).show()

                } else if (paymentImages.size >= 2) {
                    if (activity == null){
                        return
                    }
                    ImagePreviewDialog(paymentImages, 1,requireContext(), 1).show()

                }
            }

            // The dialog's answer comes back through onDialogClickSuccess.
            R.id.tvRefund -> {
                if (activity == null){
                    return
                }
                PaymentRefundCustomDialog(
                    requireContext(),
                    this
                ).show()
            }
            R.id.tvAddPayment -> {
                // A third photo is refused while both slots are showing. Otherwise the gallery or
                // camera result is handled in onActivityResult.
                if (requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility != View.GONE &&
                    requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility != View.GONE)
                {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.text_only_two_images),
                        false
                    )

                } else {
                  openGalleryAndCamera()
                }
            }
            // Uploads every image without an imageRef to PaymentPictures. Each success records the
            // reference, counts down, and the last success calls hitOrderUpdate. When every image
            // is already stored, nothing is uploaded and nothing is sent.
            R.id.tvUpdate -> {
                paymentImagesUpload = paymentImages.count { it.imageRef == null }
                if (paymentImagesUpload > 0) {
                    showProgressBar(getString(R.string.text_payment_pics_upload))
                }
                paymentImages.forEachIndexed { index, image ->
                    if (image.imageRef == null) {
                        // Adding the index keeps names distinct within one tap; for example, a
                        // base time of 1000 gives 1000.jpg and 1001.jpg.
                        val fileName = (System.currentTimeMillis() + index).toString() + ".jpg"
                        val childReference = paymentFirebaseRef?.child(fileName)
                        // putBytes uploads the JPEG bytes produced in addImage.
                        val uploadTask = image.byteStreamData?.let { byteArray ->
                                childReference?.putBytes(byteArray)
                            }
                        val mountainsReference: StorageReference? = childReference
                        val uploadOperation = uploadTask
                            ?.addOnSuccessListener {
                                image.imageRef = mountainsReference
                                // StorageReference.path starts with "/", so substring(1) drops it;
                                // for example "/cr_app_data/x/1001.jpg" becomes
                                // "cr_app_data/x/1001.jpg", and the name is "1001.jpg".
                                image.backendImageUrl = image.imageRef?.path.toString().substring(1)
                                image.backendImageName =
                                    image.imageRef?.path.toString()
                                        .substring(image.imageRef?.path.toString().lastIndexOf("/") + 1)
                                totalProgressPrePics += it.bytesTransferred
                                image.imageRef?.run {
                                    paymentImagesUrl.add(this.toString())
                                }
                                paymentImagesUpload--
                                Log.e("pics", "" + paymentImagesUpload)

                                if (paymentImagesUpload == 0) {
                                    progressDialog.dismiss()
                                    hitOrderUpdate(type, couponCode)
                                }

                            }
                            ?.addOnFailureListener { exception ->
                                progressDialog.dismiss()
                                // A failed upload is not counted down, so hitOrderUpdate is not
                                // reached for this batch.
                                try{
                                    Timber.tag("FirebaseStorage").e(exception)
                                    hideLoader()
                                    val message = getString(R.string.sorry_error_occurred)
                                    CommonUtils.showToast(requireContext(),message)
                                }catch (e:Exception){

                                }
                            }
                        // Progress percentage is (finished bytes plus this task's bytes) divided
                        // by fileByteSizePostPics, times 100. For example, 200 finished plus 100
                        // current over 600 gives 50.
                        uploadOperation?.addOnProgressListener {
                            val totalBites = totalProgressPrePics + it.bytesTransferred.toFloat()
                            val progress = totalBites / fileByteSizePostPics.toFloat()
                            val persent = progress * 100
                            progressDialog.progress = persent.toInt()


                        }
                    }
                }
            }
            R.id.deleteFirstImage -> {
                deleteImage(0)
            }
            R.id.deleteSecondImage -> {
                deleteImage(1)
            }
            R.id.add_payment -> {
                // Add payment opens the ORDER_ADD_PAYMENT screen only in state 200. State 100 asks
                // the user to wait, and state 300 refetches the data.
                when (isAddPayment) {
                    100 -> {
                        CommonUtils.showToast(requireContext(),getString(R.string.text_in_progress_payment))
                    }
                    200 -> {
                        // The bundle carries the bill amount, total paid, due text, luxury flag,
                        // the order and, when present, its coupons.
                        val bundle = Bundle()
                        bundle.putDouble("billAmount", total)
                        bundle.putDouble("totalPaid", totalPaid)
                        bundle.putString("due_amount", dueAmount)
                        luxury?.run {
                            bundle.putInt("luxury", this)
                        }

                        bundle.putParcelable("orderModel", paymentOrderModel)
                        paymentOrderModel.ordersCoupons?.run {
                            bundle.putParcelable("coupons", this)
                        }
                        FragmentTransactionUtil.addFragmentUtil(requireActivity(), FragmentFactory.fragment("ORDER_ADD_PAYMENT", bundle), true, R.id.fragmentContainer)
                    }
                    300 -> {
                        CommonUtils.showToast(requireContext(),getString(R.string.text_please_try_again))
                        orderViewModel.getPaymentData(paymentOrderModel.orderId, checkOtherCountry())
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
                    }
                }

            }
            // Shows the QR URL in an ImageShowDialog; nothing happens before a QR URL has loaded.
            R.id.ivQrCode -> {
                imageQrCode?.let { qrCode ->
                    val bundle = Bundle()
                    bundle.putString(AppENUM.DATA, qrCode)
                    FragmentFactory.fragmentCustomDialog("ImageShowDialog", bundle)?.run {
                        this.setTargetFragment(this@OrderPaymentFragment, 1)
                        show(this@OrderPaymentFragment.requireFragmentManager(), this::class.java.name)
                    }
                }
            }
            R.id.add_remark -> {
                val bundle = Bundle()
                // coupon_id is -1 when the coupon has no id and is omitted when the order has no
                // coupon.
                paymentOrderModel.ordersCoupons?.let { coupons ->
                    bundle.putLong("coupon_id", coupons.id ?: -1L)
                }

                bundle.putString("order_id", paymentOrderModel.orderId)
                FragmentTransactionUtil.addFragmentUtil(requireActivity(), FragmentFactory.fragment("ORDER_PAYMENT_ADD_REMARK", bundle), true, R.id.fragmentContainer)

            }

        }
    }

    /**
     * Asks for confirmation, then removes the image in slot pos. Slot 1 with two images removes
     * index 1. Slot 1 with only one image means the lone entry at index 0 is showing in the second
     * slot, so removeFirstPic handles it. The neutral button only closes the dialog.
     */
    private fun deleteImage(pos: Int) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(requireContext().getString(R.string.delete_image))
        builder.setMessage(getString(R.string.delete_image_dialogue_msg))
        val dialogClickListener = DialogInterface.OnClickListener { _, whichButton ->
            when (whichButton) {
                DialogInterface.BUTTON_POSITIVE -> {
                    if (pos == 0) {
                        removeFirstPic(pos)
                    } else if (pos == 1 && paymentImages.size == 2) {
                        // Stored images (non-null imageRef) are deleted from storage first and
                        // removed locally only when that succeeds. Local images are removed at
                        // once, with their byte size subtracted from the progress total.
                        val task = paymentImages[1].imageRef?.delete()
                            ?.addOnSuccessListener {
                                try {
                                    paymentImages.removeAt(1)
                                    hideCircularProgressDialog()
                                    requireView().findViewById<AppCompatImageView>(R.id.deleteSecondImage).visibility = View.GONE
                                    requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility = View.GONE
                                    checkCurrentSizeImages()
                                }catch (e:Exception){

                                }

                            }
                            ?.addOnFailureListener {
                                hideLoader()
                            }
                        // The loading dialog is shown only while a storage delete is running.
                        if (task != null) {
                            showCircularProgressDialog(getString(R.string.text_loading))
                        }
                        if (task == null) {
                            paymentImages[1].byteStreamData?.size?.let { size ->
                                fileByteSizePostPics -= size.toDouble()
                            }
                            paymentImages.removeAt(1)
                            requireView().findViewById<AppCompatImageView>(R.id.deleteSecondImage).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility = View.GONE
                            checkCurrentSizeImages()
                        }
                    } else if (pos == 1 && paymentImages.size == 1) {
                        removeFirstPic(pos)
                    }
                }
            }
        }
        builder.setPositiveButton(getString(R.string.delete), dialogClickListener)
        builder.setNeutralButton(getString(R.string.cancel), dialogClickListener)
        val ad: androidx.appcompat.app.AlertDialog = builder.create()
        ad.show()
    }

    /**
     * Same removal as above for index 0. pos only decides which slot's views are hidden, so the
     * views match where the image was shown.
     */
    private fun removeFirstPic(pos: Int) {
        val task = paymentImages[0].imageRef?.delete()
            ?.addOnSuccessListener {
                try {
                    paymentImages.removeAt(0)
                    hideCircularProgressDialog()
                    if (pos == 0) {
                        requireView().findViewById<AppCompatImageView>(R.id.deleteFirstImage).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility = View.GONE
                    } else if (pos == 1) {
                        requireView().findViewById<AppCompatImageView>(R.id.deleteSecondImage).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility = View.GONE
                    }
                    checkCurrentSizeImages()
                }catch (e:Exception){

                }

            }
            ?.addOnFailureListener {
                hideLoader()
                Timber.tag("FirebaseStorage").e(it)
            }
        if (task != null) {
            showCircularProgressDialog(getString(R.string.text_loading))
        }
        if (task == null) {
            paymentImages[0].byteStreamData?.size?.let { size ->
                fileByteSizePostPics -= size.toDouble()
            }
            paymentImages.removeAt(0)
            if (pos == 0) {
                requireView().findViewById<AppCompatImageView>(R.id.deleteFirstImage).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility = View.GONE
            } else if (pos == 1) {
                requireView().findViewById<AppCompatImageView>(R.id.deleteSecondImage).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility = View.GONE
            }
            checkCurrentSizeImages()
        }

    }

    /**
     * tvUpdate is enabled whenever at least one image, stored or local, remains.
     */
    private fun checkCurrentSizeImages() {
        if (paymentImages.size == 0) {
            updateButtonEnableOrDisable(false)
        } else {
            updateButtonEnableOrDisable(true)
        }
    }


    private fun hitOrderUpdate(type: String, couponCode: String) {
        showCircularProgressDialog(getString(R.string.text_loading))
        val hashMap = HashMap<String,Any?>()
        hashMap["order_id"] = paymentOrderModel.orderId
        if (paymentImagesUrl.size > 0) {
            hashMap["payment_images"] =
                JSONArray(paymentImagesUrl)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true

        orderViewModel.paymentImagesUpdate(hashMap)


    }

    /**
     * An UpdateEvent whose text matches add_payment_updated triggers a refetch for the order id
     * carried in the event. The state is set back to 100 until that result arrives.
     */
    override fun onMessageEvent(eventBusModel: BaseEventBusModel) {
        super.onMessageEvent(eventBusModel)

        if (eventBusModel is UpdateEvent && eventBusModel.str==getString(R.string.add_payment_updated)) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
            orderViewModel.getPaymentData(eventBusModel.value, checkOtherCountry())
            isAddPayment = 100
        }
    }

    /**
     * Public entry for adding a payment or completing the order. It stores the type and coupon and
     * resets the progress dialog. Only state 200 proceeds to hitPaymentApi; state 100 shows a wait
     * toast and state 300 refetches.
     */
    fun isPaymentAddOrComplete(type: String, couponCode: String) {
        this.type = type
        if (::progressDialog.isInitialized) {
            progressDialog.progress = 0

        }
        this.couponCode = couponCode
        when (isAddPayment) {
            100 -> {
                activity?.run {
                    CommonUtils.showToast(this,getString(R.string.text_in_progress_payment))

                }

            }
            200 -> {
                hitPaymentApi(type, couponCode)
            }
            300 -> {
                activity?.run {
                    CommonUtils.showToast(this,getString(R.string.text_please_try_again))

                }
                orderViewModel.getPaymentData(paymentOrderModel.orderId, checkOtherCountry())
                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
            }
        }
    }

    /**
     * A status text equal to the paid string (case-insensitive) or a due below 10.0 goes straight
     * to the completion confirmation; otherwise the due must be cleared first. For example, "9.99"
     * goes to statusUpdate and "10.00" to clearDueAndComplete.
     */
    private fun hitPaymentApi(type: String, couponCode: String) {
        val textViewStatus = requireView().findViewById<AppCompatTextView>(R.id.payment_status).text.toString()
        if (textViewStatus.equals(context?.getString(R.string.text_paid), true) || dueAmount.toDouble()<10.0) {
            statusUpdate(type, couponCode)
        } else {
            clearDueAndComplete(paymentOrderModel.orderId, this.dueAmount)
        }

    }


    /**
     * Horizontal, non-cancelable progress from 0 to 100, driven by the upload progress listeners.
     */
    private fun showProgressBar(title: String) {
        progressDialog.max = 100
        progressDialog.setCancelable(false)
        progressDialog.setTitle(title)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.show()
    }

    /**
     * Public path straight to the completion confirmation; it skips the isAddPayment check and the
     * due check.
     */
    fun paymentDelivered(type: String, couponCode: String) {
        statusUpdate(type, couponCode)
    }

    /**
     * Asks to clear totalDue. On yes it posts a payment with TYPE 3, TRANSACTION_STATUS 300,
     * CHANNEL 2, the due amount and an empty remark, and the updatePaymentLiveData handler then
     * continues to completion. Throws IllegalStateException when the fragment is detached.
     */
    private fun clearDueAndComplete(orderId: String?, totalDue: String) {
        progressDialog.dismiss()

        activity?.let {

            androidx.appcompat.app.AlertDialog.Builder(it).apply {
                setMessage(requireContext().getString(R.string.text_clear_dues, totalDue.toString()))
                setPositiveButton(R.string.yes) { _, _ ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true
                    showCircularProgressDialog(getString(R.string.text_loading))
                    // State 100 blocks repeated add and complete taps until a later result sets it
                    // back to 200.
                    isAddPayment = 100
                    val hashMap = HashMap<String,Any?>()
                    hashMap["order_id"] = orderId
                    hashMap[AppENUM.PaymentStaticValue.TYPE] = 3.toString()
                    hashMap[AppENUM.PaymentStaticValue.TRANSACTION_STATUS] = 300.toString()
                    hashMap[AppENUM.PaymentStaticValue.CHANNEL] = "2"
                    hashMap[AppENUM.PaymentStaticValue.TRANSACTION_AMOUNT] = totalDue
                    hashMap[AppENUM.PaymentStaticValue.REMARK] = ""
                    orderViewModel.updatePaymentData(hashMap)
                }
                setNegativeButton(R.string.no) { _, _ ->

                }

                create()
                show()
            }
        }
                ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Confirmation text depends on type: "0" asks to mark the order delivered, anything else to
     * mark it complete. On yes it sends the completion request. Throws IllegalStateException when
     * the fragment is detached.
     */
    private fun statusUpdate(type: String, couponCode: String) {

        if (::progressDialog.isInitialized){
            progressDialog.dismiss()
        }
        activity?.let {
            androidx.appcompat.app.AlertDialog.Builder(it).apply {
                setTitle(R.string.status_update)
                if (type == "0") {
                    setMessage(getString(R.string.are_u_sure_u_want_mark_order_delivered))
                } else {
                    setMessage(getString(R.string.are_u_sure_u_want_mark_order_complete))
                }
                setPositiveButton(R.string.yes) { _, _ ->

                    val hashMap = HashMap<String,Any?>()
                    // Blocks further add and complete taps until the status result sets the state
                    // back to 200.
                    isAddPayment = 100
                    hashMap["order_type"] = paymentOrderModel.orderType
                    hashMap["order_id"] = paymentOrderModel.orderId
                    if (couponCode.isNotEmpty()) {
                        hashMap["coupon_code_id"] = couponCode
                    }
                    when (paymentOrderModel.orderType) {
                        AppENUM.OrderTypeENUM.GENERAL -> {
                            hashMap["status_id"] = 90
                        }
                        AppENUM.OrderTypeENUM.PREVENTIVE -> {
                            hashMap["status_id"] = 180
                        }
                        AppENUM.OrderTypeENUM.INSURANCE -> {
                            hashMap["status_id"] = 1400
                        }
                    }
                    if (type == "0") {
                        hashMap["is_b2b"] = "1"
                    }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = true

                    orderViewModel.completeOrderPayment(hashMap)
                }
                setNegativeButton(R.string.no) { _, _ ->

                }
                create()
                show()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * The gallery path resolves the picked URI to a file path through the DATA column. The image
     * is added only when a row, the column and a path all exist. The camera path reads photoURI
     * into a bitmap and uses photoFile's path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A gallery result without a URI throws here.
            val contentURI: Uri = data.data!!
            val filePathColumn = arrayOf(MediaStore.MediaColumns.DATA)
            val cursor = requireContext().contentResolver.query(contentURI, filePathColumn, null, null, null)
            val hasRow = cursor?.moveToFirst() == true
            val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
            columnIndex?.takeIf { hasRow && it >= 0 }?.let { index ->
                val imagePath = cursor?.getString(index)
                val bitmap = getBitmapFromUri(contentURI)
                imagePath?.let {
                    addImage(bitmap, it)
                }
            }
            // The cursor is closed only after the path has been read.
            cursor?.close()
        } else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            try {
                photoURI?.run {
                    photoFile?.run {
                        val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, photoURI)
                        addImage(bitmap, this.path)

                    }
                }
            } catch (e: Exception) {
               // A camera read failure is shown as a toast with the exception message, when there
               // is one.
               e.message?.run {
                   CommonUtils.showToast(requireContext(),this,true)
               }
            }
        }


    }

    /**
     * The scaled bitmap is compressed to JPEG at quality 100, and those bytes are what tvUpdate
     * uploads. The slot is chosen from the current count: no images uses the first slot, and one
     * image with the second slot hidden uses the second slot.
     */
    private fun addImage(bitmap: Bitmap, source: String) {
        val file = File(source)
        var bytes = ByteArrayOutputStream()
        scaleBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        var b = bytes.toByteArray()
        // By default the new entry is appended, so its index matches the next slot.
        var insertAt = paymentImages.size
        if (paymentImages.size == 0) {
            updateEnable()
            requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.deleteFirstImage)?.visibility = View.VISIBLE
            Glide.with(requireContext()).load(file.absolutePath).fitCenter()
                .into(requireView().findViewById<ImageView>(R.id.ivFirstPhoto))
        } else if (paymentImages.size == 1 && requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility == View.GONE) {
            updateEnable()
            requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.deleteSecondImage)?.visibility = View.VISIBLE
            Glide.with(requireContext()).load(file.absolutePath).fitCenter()
                .into(requireView().findViewById<ImageView>(R.id.ivSecondPhoto))

        } else if (paymentImages.size == 1 && requireView().findViewById<ImageView>(R.id.ivSecondPhoto)?.visibility == View.VISIBLE) {
            // The lone image sits in the second slot after the first was removed, so the new image
            // fills the first slot and goes to index 0; for example, [B] becomes [new, B].
            insertAt = 0
            updateEnable()
            requireView().findViewById<ImageView>(R.id.ivFirstPhoto)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.deleteFirstImage)?.visibility = View.VISIBLE
            Glide.with(requireContext()).load(file.absolutePath).fitCenter()
                .into(requireView().findViewById<ImageView>(R.id.ivFirstPhoto))
        }

        // New images have a null imageRef, which marks them for upload. The entry is placed at
        // the index matching the slot it was shown in.
        paymentImages.add(
            insertAt,
            CarImage(null, file.absolutePath, file, b, "", "")
        )

    }

    /**
     * Makes tvUpdate visible and enabled so the new local image can be uploaded.
     */
    private fun updateEnable() {
        requireView().findViewById<TextView>(R.id.tvUpdate)?.visibility = View.VISIBLE
        updateButtonEnableOrDisable(true)
    }

    /**
     * Sends the refund amount, reason and order id. The result lands in the refundPayment handler,
     * which hides the loader shown here.
     */
    override fun onDialogClickSuccess(view: View?, value: Float, reason: String?) {
        showLoader()
        val hashMap = HashMap<String,Any?>()
        hashMap["amount"] = value
        hashMap["refund_remark"] = reason
        hashMap["order_id"] = paymentOrderModel.orderId
        orderViewModel.refundRazorPay(hashMap)

    }


}
