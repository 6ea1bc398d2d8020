/*
 * Lets the user edit an order's flat discount, coupon, delivery date and time, estimated delivery
 * and remark, save them through OrderViewModel, and then generate a bill PDF or send the bill or
 * estimate to the customer. onActivityCreated wires observers, click listeners, the OBD message
 * list and the seek bar, then fills the form from the "order_model" argument; a later order-detail
 * response refills most of it the same way. Each network action goes through an OrderViewModel
 * method, and its result comes back on a LiveData observer registered in setObserver, which hides
 * the loader or progress dialog and updates jobCardOrderModel and the host OrderWrapperActivity.
 * Coupon and time-slot pickers open as separate fragments, and this fragment takes their choices
 * in through onMessageEvent; OBD QR scanning returns through onActivityResult. An attached voice
 * note plays through a MediaPlayer, and a once-a-second Handler task moves the seek bar.
 */
package cyvirel.executive.fragments.views.orders

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import cyvirel.executive.R
import cyvirel.executive.api.model.DeActivateObd
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.QrCodeScanner.QrCodeScannerActivity
import cyvirel.executive.fragments.views.obdscreen.OBDMessageAdapter
import cyvirel.executive.models.eventbus.CouponCodeSelectedEvent
import cyvirel.executive.models.eventbus.TimeEvent
import cyvirel.executive.models.orders.OBDCases
import cyvirel.executive.models.orders.OBDQR
import cyvirel.executive.models.orders.obdList.OBDList
import cyvirel.executive.models.orders.response.CouponDetail
import cyvirel.executive.models.orders.response.OrderCoupons
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Extends BaseFragment, whose onClick(View) and onMessageEvent overrides receive the clicks
 * registered in setOnClickListener and the EventBus messages. The edited order lives in
 * jobCardOrderModel. Changes are sent through OrderViewModel, and the screen reacts to results
 * only in the observers set up by setObserver.
 */
class OrderGSTAndIGSTUpdateFragment : BaseFragment() {

    /**
     * Injected through Koin's viewModel() delegate. Requests go out through its methods, and
     * results come back on the LiveData streams observed in setObserver.
     */
    private val orderViewModel : OrderViewModel by viewModel()
    /**
     * Coupon state for the order: null when the order has none, 0L after the user taps the cancel
     * icon, otherwise the coupon id. On save, both null and 0L send delete_coupon = 1 instead of
     * coupon_code_id.
     */
    private var couponId: Long? = null
    /**
     * Percentage of the current coupon. It is copied back into the order model after a successful
     * save but is never put in the save request.
     */
    private var couponPer: Double? = 0.0
    /**
     * Sent as garage_gst_status on every save. Nothing in this class assigns it after this
     * initializer, so the value sent is 1.
     */
    private var flag = 1
    /**
     * The order being edited. It is set from the "order_model" argument, replaced by the first
     * item of an order-detail response, and updated in place by save, bill and QR results, so
     * later checks such as isBillGenerated and validForDownload see the latest state.
     */
    private var jobCardOrderModel : OrderModel? = null

    private var fromDay = 0
    private var fromMonth = 0
    private var fromYear = 0
    private var selectedDate = 0
    /**
     * Date text plus time as shown in the estimated-delivery field. A successful save writes it
     * back to the model as estimatedDelivery.
     */
    private var concatDateAndTime:String = ""
    /**
     * Date part used to build estimated_delivery when the field holds both date and time.
     * setDateAndTime sets it, and the update_start_date message re-reads it from the field.
     */
    private var deliveryDate:String = ""
    /**
     * Time part paired with deliveryDate. The pickup_delivery_time TimeEvent sets it to geValue's
     * result followed by ":00".
     */
    private var deliveryTime:String = ""

    /**
     * Read from the AppENUM.DATA argument. When true, the discount field is disabled, and both the
     * coupon picker and the coupon cancel icon only show a toast.
     */
    private var isMileAdded = false
    /**
     * Created only when the order has a voiceUrl, so the play handler, onPause and onDestroyView
     * check this::mediaPlayer.isInitialized first.
     */
    private lateinit var mediaPlayer: MediaPlayer

    private lateinit var obdMessageAdapter: OBDMessageAdapter
    /**
     * Filled by the check-QR observer, which then tells obdMessageAdapter about the inserted
     * range.
     */
    private lateinit var dataList:ArrayList<OBDCases>

    /**
     * Order-id payload stored by the text_loconov branch of the scan-QR click. The hitRegisterApi
     * observer reuses it for the follow-up hitLoconovVehicleRegisterApi call. It is assigned only
     * in that branch, so that branch has to run before the observer reads it.
     */
    private lateinit var orderIdPayload : HashMap<String, Any>
    /**
     * Request code passed to startActivityForResult for QrCodeScannerActivity and matched in
     * onActivityResult.
     */
    private val QR_CODE = 20

    override fun getFragmentLayout(): Int = R.layout.fragment_gst_isgt


    /**
     * Handles the scanner's answer; the int under AppENUM.DATA picks the outcome. 1 marks the OBD
     * as connected, stores the scanned DIN in the order and the host activity, and swaps the scan
     * card for the connected layout. 2 marks the user as registered and shows the scan card again.
     * Any other value, a missing extra or a different request code changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == QR_CODE) {
            when(data?.extras?.getInt(AppENUM.DATA)){
                1 -> {
                    jobCardOrderModel?.checkObdConnected = 1
                    jobCardOrderModel?.car?.obd_din = data?.extras?.getString(AppENUM.OBD_DIN)
                    (activity as OrderWrapperActivity).setOBDDin(data?.extras?.getString(AppENUM.OBD_DIN))
                    // checkObdConnected was just set to 1, so this call always hides the scan card
                    // and shows the connected layout and the delink card.
                    checkDeviceConnectedOrNot()
                }
                2 ->{
                    jobCardOrderModel?.user?.isRegistered = 1
                    // Re-enables and shows the scan card and hides the connected layout, the
                    // reverse of what checkDeviceConnectedOrNot does.
                    requireView().findViewById<CardView>(R.id.menu_scan_qr).isEnabled=true
                    requireView().findViewById<CardView>(R.id.menu_scan_qr).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.ClDeviceConnected).visibility=View.GONE
                }
            }
        }
    }

    /**
     * Only moves the UI toward the connected state. When checkObdConnected is 1, it disables and
     * hides the scan card and shows the connected layout and delink card. Any other value,
     * including null, leaves the views as they are.
     */
    private fun checkDeviceConnectedOrNot() {
        if(jobCardOrderModel?.checkObdConnected == 1){
            requireView().findViewById<CardView>(R.id.menu_scan_qr).isEnabled=false
            requireView().findViewById<CardView>(R.id.menu_scan_qr).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.ClDeviceConnected).visibility=View.VISIBLE
            requireView().findViewById<CardView>(R.id.menu_delink_qr).visibility = View.VISIBLE
        }
    }

    /**
     * The seek bar's max is the clip length in whole seconds, set when the player is prepared, and
     * updateTextTask moves progress once a second. Reaching max is treated as the end of playback.
     */
    private fun setSeekBarListener() {
        var seekBar = requireView().findViewById<SeekBar>(R.id.seekBar)
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Reached when updateTextTask sets progress to max as well as when the user
                    // drags. Resetting to 0, restoring the play icon and removing updateTextTask
                    // stops the ticking. Example: a 125 s clip has max 125, so the tick that sets
                    // progress to 125 lands here.
                    if (seekBar.max == progress) {
                        seekBar.progress = 0
                        requireView().findViewById<AppCompatImageView>(R.id.play).setImageDrawable(ContextCompat.getDrawable(requireContext(),
                            R.drawable.ic_play))
                        mainHandler.removeCallbacks(updateTextTask)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }


    }

    /**
     * Setup order: today's date into the from fields, the main-thread Handler, observers, click
     * listeners, the OBD list adapter and the seek bar; then the form is filled from the
     * arguments, and checkQrService starts the OBD lookup. setAdapter has to come before
     * checkQrService, because the check-QR observer writes into dataList and obdMessageAdapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val calendar = Calendar.getInstance(Locale.getDefault())
        fromYear = calendar[Calendar.YEAR]
        fromMonth = calendar[Calendar.MONTH]
        fromDay = calendar[Calendar.DAY_OF_MONTH]
        // Handler on the main looper. updateTextTask reposts itself here every second and is
        // removed from here when playback pauses or ends, so it must exist before any play click.
        mainHandler= Handler(Looper.getMainLooper())
        setObserver()
        setOnClickListener()
        setAdapter()
        setSeekBarListener()
        if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
            requireView().findViewById<AppCompatTextView>(R.id.tvStaticText).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvStaticText).visibility =
                View.VISIBLE
        }

        // group2 is shown when the stored cr_type equals AppENUM.LoginType.INSURANCE. Nothing in
        // this class hides it again.
        if(orderViewModel.getStringSharedPreference("cr_type") == AppENUM.LoginType.INSURANCE)
        {
            requireView().findViewById<Group>(R.id.group2).visibility =
                View.VISIBLE
        }


        addTouchListener()

        // All form filling below needs the arguments bundle; without it the form stays empty and
        // only checkQrService runs.
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            // setVoiceMessage reads jobCardOrderModel, so it has to follow the assignment above.
            setVoiceMessage()
            // A true value locks the discount field here. The coupon picker and the cancel icon
            // check the same flag when tapped.
            isMileAdded = it.getBoolean(AppENUM.DATA)
            if (isMileAdded) {
                requireView().findViewById<TextInputEditText>(R.id.discount).isClickable = false
                requireView().findViewById<TextInputEditText>(R.id.discount).isEnabled = false
            }

            // Each step in this block reads the freshly parsed model. The getOrderDetailStatus
            // observer repeats most of these steps when new order data arrives.
            jobCardOrderModel?.let { model ->
                setDateAndTime()

                // Seeds the coupon state from the saved order, so a save without changes sends the
                // same coupon_code_id back. With no coupon, both stay null and a save sends
                // delete_coupon.
                couponId = model.ordersCoupons?.couponDetail?.id
                couponPer = model.ordersCoupons?.couponDetail?.percentage
                requireView().findViewById<TextInputEditText>(R.id.edtCoupon).setText(model.ordersCoupons?.couponDetail?.code)

                // The AMC label shows only when isAmc is true and the discount key text is
                // non-empty. A null isAmc fails the == true test.
                if(model.isAmc == true && !model.amc_flat_discount_key.isNullOrEmpty()){
                    requireView().findViewById<TextView>(R.id.tvAmc).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvAmc).text = model.amc_flat_discount_key
                }
                // The coupon summary needs both an ordersCoupons object and a non-empty code. The
                // description line also needs text of its own before it is shown.
                if (null != model.ordersCoupons && !model.ordersCoupons?.couponDetail?.code.isNullOrEmpty()){
                    requireView().findViewById<TextView>(R.id.tvCoupon).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvCoupon).text = model.ordersCoupons?.couponDetail?.code

                    if(!model.ordersCoupons?.couponDetail?.description.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.tvCouponText).text = model.ordersCoupons?.couponDetail?.description
                        requireView().findViewById<TextView>(R.id.tvCouponText).visibility = View.VISIBLE

                    }
                }

                //for showing cancel icon when coupon code will show in edit text
                when (model.ordersCoupons?.couponDetail?.code?.length) {
                    // A null code removes any end drawable. An empty code (length 0) leaves the
                    // field's drawables untouched. Any other length shows ic_cancel at the end,
                    // which addTouchListener treats as the clear button.
                    null -> {
                        requireView().findViewById<TextInputEditText>(R.id.edtCoupon)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    0 -> {

                    }
                    else -> {
                        requireView().findViewById<TextInputEditText>(R.id.edtCoupon)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_cancel,
                                0
                            )
                    }
                }

                when {
                    // The when stops at its first matching branch, so an insurance order never
                    // reaches the fleet branch below. Insurance hides the discount and coupon
                    // inputs and relabels the bill, save and send buttons.
                    model.orderType == AppENUM.OrderTypeENUM.INSURANCE -> {
                        requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility =
                            View.GONE
                        requireView().findViewById<TextInputEditText>(R.id.discount).visibility =
                            View.GONE
                        requireView().findViewById<TextInputEditText>(R.id.edtCoupon).visibility =
                            View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.tvCouponTitle).visibility =
                            View.GONE

                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill)
                            .text =
                            resources.getString(R.string.send_to_customer)
                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

                        requireView().findViewById<AppCompatTextView>(R.id.btn_save).text =
                            resources.getString(R.string.update)

                        requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor)
                            .text = resources.getString(R.string.text_send_bill_to_customer)
                    }
                    // equals("0", true) is a case-insensitive compare that returns false when
                    // fleetlList or fleetType is null. Only a fleet type of "0" gets these labels.
                    jobCardOrderModel?.fleetlList?.fleetType.equals("0",true) -> {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill)
                            .text = resources.getString(R.string.text_generate_bill)
                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor)
                            .text = resources.getString(R.string.text_send_bill_to_customer)
                        requireView().findViewById<AppCompatTextView>(R.id.btn_save).text =
                            resources.getString(R.string.update)
                    }
                }

                // Elvis binds tighter than ==, so a null isSubscription is compared as "0". Only
                // "1" hides the coupon input and its title.
                if (jobCardOrderModel?.isSubscription ?: "0" == "1") {
                    requireView().findViewById<TextInputEditText>(R.id.edtCoupon).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvCouponTitle).visibility =
                        View.GONE
                }

                // The stored estimatedDelivery is shown as is and also kept in concatDateAndTime,
                // which a successful save writes back to the model.
                if (model.estimatedDelivery != null) {
                    concatDateAndTime = model.estimatedDelivery.toString()
                    requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)
                        .setText(concatDateAndTime)
                }

                // Only for order type 107, general and accessories orders whose fleet type is not
                // "0" do the bill buttons depend on estimate approval. Approval 1 hands the choice
                // to isBillGenerated. Any other non-null value dims generate bill, and also dims
                // send-to-customer unless statusId is 60. A null estimateApproved leaves the
                // buttons as they are.
                if (listOf(
                        107,
                        AppENUM.OrderTypeENUM.GENERAL,
                        AppENUM.ACCESSORIES_TYPE
                    ).any { it == model.orderType } && jobCardOrderModel?.fleetlList?.fleetType.equals("0",true).not()
                )
                    if (model.estimateApproved != null) {
                        if (model.estimateApproved == 1)
                            isBillGenerated(model.isBillGenerated)
                        else {
                            requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).isEnabled =
                                false
                            requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).alpha =
                                0.5f
                            if (model.statusId != 60) {
                                requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).isEnabled =
                                    false
                                requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).alpha =
                                    0.5f
                            }
                        }
                    }

                // The raw server time is kept as the view tag under R.id.deliveryTime, and that
                // tag is what a save sends as delivery_time. The text only shows a label from
                // AppENUM.timeSlotList.
                if (model.deliveryTime != null) {
                    requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime)
                        .setTag(R.id.deliveryTime, model.deliveryTime)
                    // Times with the same clock digits twelve hours apart share a slot index; for
                    // example, "02:30" and "14:30" both show timeSlotList[4]. "10:30" and "11:00"
                    // both show index 0, and "21:30" and "22:30" both show index 11. Any other
                    // string is shown unchanged.
                    when (model.deliveryTime) {
                            "01:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[3])
                            "02:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[4])
                            "03:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[5])
                            "04:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[6])
                            "05:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[7])
                            "06:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[8])
                            "07:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[9])
                            "08:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[10])
                            "09:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[11])
                            "10:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[0])
                            "11:00" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[0])
                            "11:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[1])
                            "12:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[2])
                            "13:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[3])
                            "14:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[4])
                            "15:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[5])
                            "16:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[6])
                            "17:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[7])
                            "18:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[8])
                            "19:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[9])
                            "20:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[10])
                            "21:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[11])
                            "22:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                    AppENUM.timeSlotList[11])
                            // Unknown values are shown as they are
                            else -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                model.deliveryTime)
                        }


                }

                // Passed through CommonUtils.getFormattedDate with yyyy-MM-dd as both the input
                // and the output pattern.
                if (model.deliveryDate != null) {
                    requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate).setText(
                        CommonUtils.getFormattedDate("yyyy-MM-dd",
                            "yyyy-MM-dd",
                            model.deliveryDate!!))
                }

                requireView().findViewById<TextInputEditText>(R.id.remark).setText(model.remark)

                // When allHealthCardGreen is 1 and the fleet type is not "0", the remark is
                // replaced by a fixed string and the field is disabled. A null fleet type also
                // counts as not "0".
                if (model.allHealthCardGreen == 1 && !jobCardOrderModel?.fleetlList?.fleetType.equals("0",true))
                {
                    requireView().findViewById<TextInputEditText>(R.id.remark).isEnabled = false
                    requireView().findViewById<TextInputEditText>(R.id.remark).setText(requireContext().getString(R.string.assembly_is_fine))
                }

                if (model.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                    requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility =
                        View.GONE
                    requireView().findViewById<TextInputEditText>(R.id.discount).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).text =
                        resources.getString(R.string.send_to_customer)
                }

                // Runs after the button states above, so its disabling wins over any enabling done
                // by isBillGenerated.
                checkCompletedOrDelivered()

                // Only a positive discount is put into the field. "0" leaves it empty, and an
                // empty field is sent as "0" on save.
                model.flatDiscount?.let {
                    if (model.flatDiscount.isNullOrEmpty().not()) {
                        if (model.flatDiscount?.toDouble()!! > 0) {
                            requireView().findViewById<TextInputEditText>(R.id.discount)
                                .setText(model.flatDiscount)
                        }
                    }
                }
            }
        }
        // Runs whether or not arguments were present. Its result arrives in the
        // getCheckQrServiceLiveData observer.
        checkQrService()
    }

    /**
     * Removes the once-a-second task before pausing, so it never ticks against a paused player.
     * Resetting the icon means the next tap on play starts playback again.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateTextTask)
        if (this::mediaPlayer.isInitialized && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            requireView().findViewById<AppCompatImageView>(R.id.play).setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_play))
        }
    }

    /**
     * Releases the player when the view goes. onPause has already removed updateTextTask, so no
     * tick reaches the released player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
    }

    /**
     * With a voiceUrl, prepares a new MediaPlayer asynchronously and keeps play disabled and
     * dimmed until the prepared listener enables it. Without a voiceUrl, or when setDataSource
     * throws IOException, the play button is hidden and the voice layout is made invisible.
     */
    private fun setVoiceMessage() {
        if(jobCardOrderModel?.voiceUrl.isNullOrEmpty().not()){
            val sharedMediaPlayer = MediaPlayer()
            try {
                sharedMediaPlayer.setDataSource(jobCardOrderModel?.voiceUrl)
                sharedMediaPlayer.prepareAsync()
                requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 0.4F
                requireView().findViewById<ConstraintLayout>(R.id.clVoiceMessage).visibility = View.VISIBLE
                requireView().findViewById<SeekBar>(R.id.seekBar).visibility = View.VISIBLE

            } catch (e: IOException) {
                e.printStackTrace()
                requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 0.4F
                requireView().findViewById<AppCompatImageView>(R.id.play).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.clVoiceMessage).visibility = View.INVISIBLE
            }

            // Assigned in both the success and the IOException paths, so the isInitialized checks
            // in onPause, onDestroyView and the play handler all find this player.
            mediaPlayer = sharedMediaPlayer

            // Runs once preparation finishes. The seek bar max is set in whole seconds, and the
            // label shows mm:ss. Example: 125,000 ms gives max 125, minutes 2 and seconds 125 −
            // 120 = 5, so the label reads "02:05".
            mediaPlayer.setOnPreparedListener { mp ->
                requireView().findViewById<SeekBar>(R.id.seekBar).max = mp.duration / 1000
                val duration = mp.duration.toLong()
                val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
                val seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(minutes)
                val formattedTime = String.format("%02d:%02d", minutes, seconds)
                requireView().findViewById<TextView>(R.id.tvDurationOrderEst).text = formattedTime
                requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = true
                requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 1F
            }
        }
        else{
            requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 0.4F
            requireView().findViewById<AppCompatImageView>(R.id.play).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clVoiceMessage).visibility = View.INVISIBLE
        }
    }


    lateinit var mainHandler : Handler
    /**
     * Ticks every second while playing: it reads the position, reposts itself, moves the seek bar
     * and shows the elapsed time. Example: a position of 75,500 ms gives progress 75, minutes 1
     * and seconds 75 − 60 = 15, so the label reads "01:15".
     */
    private val updateTextTask: Runnable = object : Runnable {
        override fun run() {

            val currentPosition = mediaPlayer.currentPosition / 1000
            // Reposted before the progress is set, as reaching max there removes the task.
            mainHandler.postDelayed(this, 1000)
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = currentPosition

            val duration = mediaPlayer.currentPosition.toLong()
            val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(minutes)
            val formattedTime = String.format("%02d:%02d", minutes, seconds)
            requireView().findViewById<TextView>(R.id.tvDurationOrderEst).text = formattedTime
        }
    }


    /**
     * Creates dataList and the adapter once. The check-QR observer later refills this list, so
     * this has to run before that result arrives.
     */
    private fun setAdapter() {
        dataList = ArrayList()
        obdMessageAdapter = OBDMessageAdapter(dataList)
        requireView().findViewById<RecyclerView>(R.id.rvOBDMessage).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = obdMessageAdapter
        }
    }

    /**
     * Each of these views uses this fragment as its listener, so all their taps end up in onClick,
     * which tells them apart by id.
     */
    private fun setOnClickListener() {
        requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.btn_save).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.play).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.menu_scan_qr).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.menu_delink_qr).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edtCoupon).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.icBack).setOnClickListener(this)
    }

    /**
     * Disables and dims generate bill, save and send in two cases: the user type is "CR" (any
     * case) and the status id is "90", or the status id is "1400" for any user type.
     */
    private fun checkCompletedOrDelivered(){
        if((orderViewModel.sharedPreference.getString(requireContext() , "user_type").equals("CR",true)
            && jobCardOrderModel?.status?.id == "90") || jobCardOrderModel?.status?.id == "1400") {
            requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).isEnabled =
                false
            requireView().findViewById<AppCompatTextView>(R.id.btn_save).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).isEnabled =
                false
            requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).alpha =
                0.5f
            requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).alpha =
                0.5f
            requireView().findViewById<AppCompatTextView>(R.id.btn_save).alpha =
                0.5f
        }
    }

    /**
     * Sets the generate and send bill buttons from the bill state. Nothing changes for fleet type
     * "0" or a null state. A state of 1 enables both, then disables send again if billSend is 1.
     * Any other value enables generate only. Example: after a successful send, billSend becomes 1,
     * so a call with 1 leaves send dimmed.
     */
    private fun isBillGenerated(isBillGenerated: Int?) {
        if (jobCardOrderModel?.fleetlList?.fleetType.equals("0",true) || isBillGenerated == null){
        }
        else {
            when (isBillGenerated) {
                1 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).isEnabled =
                        true
                    requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).alpha =
                        1f
                    requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).isEnabled =
                        true
                    requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).alpha =
                        1f
                    if (jobCardOrderModel?.billSend == 1) {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).isEnabled =
                            false
                        requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).alpha =
                            0.5f
                    }
                }
                else -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).isEnabled =
                        true
                    requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).alpha =
                        1f
                    requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).isEnabled =
                        false
                    requireView().findViewById<AppCompatTextView>(R.id.tv_send_bill_to_customor).alpha =
                        0.5f
                }
            }
        }
    }

    /**
     * Clears the coupon when its end drawable is tapped. compoundDrawables index 2 is the right
     * slot. A tap counts when, on ACTION_UP, rawX is at or past the field's right edge minus the
     * drawable width. Returning true for that event keeps the tap from reaching the coupon picker
     * in onClick.
     */
    private fun addTouchListener() {
        requireView().findViewById<TextInputEditText>(R.id.edtCoupon).setOnTouchListener { v, event ->
            val right = 2
            var returnVal = false
            val editText = requireView().findViewById<TextInputEditText>(R.id.edtCoupon)
            val rightDrawable = editText.compoundDrawables[right]

            if (rightDrawable != null && event.action == MotionEvent.ACTION_UP && event.rawX >= editText.right - rightDrawable.bounds.width()) {
                if (!isMileAdded) {
                    // 0L, not null, marks a coupon the user removed. The save turns it into
                    // delete_coupon = 1, and a later successful save stores id 0 and an empty code
                    // in the order's coupon.
                    couponId = 0L
                    couponPer = 0.0
                    editText.setText("")
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    CommonUtils.showToast(requireContext(),
                        getString(R.string.text_you_cannot_apply_coupon))
                }
                returnVal = true
            }
            returnVal
        }
    }

    /**
     * Splits estimatedDelivery on a space into date and time. Exactly two parts set both fields.
     * One part sets only deliveryDate and leaves deliveryTime as it was. With a null
     * estimatedDelivery, toString on the null result makes deliveryDate the text "null".
     */
    private fun setDateAndTime() {
        val dateAndTime = jobCardOrderModel?.estimatedDelivery?.split(" ")?.toTypedArray()
        deliveryDate = dateAndTime?.get(0).toString()
        if (dateAndTime != null && dateAndTime.size == 2) {
            deliveryTime = dateAndTime[1]
        }
    }

    /**
     * The upper bound is generated_at plus 518,400,000 ms, which is 6 × 86,400,000 ms. Without a
     * generated_at, when it fails to parse, or when that bound is already past, min and max are
     * both now, so only today can be picked.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val generatedAt = jobCardOrderModel?.generated_at
        var maxDate = 0L
        if (!generatedAt.isNullOrBlank()) {
            try {
                // Latest allowed date is six days after the invoice date
                maxDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(generatedAt).time + 518400000L
            } catch (e: Exception) {
            }
        }
        // The picker's month is zero-based, so selectedMonth + 1 is passed to the dateFilterFormat
        // string along with the year and day.
        val dialog = DatePickerDialog(requireContext(), { _, selectedYear, selectedMonth, date ->
            val formattedDate = getString(R.string.dateFilterFormat, selectedYear, selectedMonth + 1, date)
            if (requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate) != null) {
                requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate).setText(formattedDate)
            }
        }, year, month, day)
        // maxDate stays 0 unless generated_at parsed, so this branch is only taken with a parsed
        // invoice date whose bound is still in the future.
        if (maxDate > calendar.timeInMillis) {
            if (!generatedAt.isNullOrBlank()) {
                dialog.datePicker.maxDate = maxDate
            }
            dialog.datePicker.minDate = calendar.timeInMillis
        } else {
            dialog.datePicker.minDate = calendar.timeInMillis
            dialog.datePicker.maxDate = calendar.timeInMillis
        }
        dialog.show()
    }

    /**
     * Dispatches on the clicked view's id. The first branch compares against btn_save's id looked
     * up from the view; the others compare against R.id constants directly.
     */
    override fun onClick(v: View) {
        when {
            v.id == requireView().findViewById<AppCompatTextView>(R.id.btn_save).id -> {
                // The loader is hidden by the updateOrderGSTAndIGSTPaymentStatus observer once the
                // save answers.
                showCircularProgressDialog(getString(R.string.text_loading))
                jobCardOrderModel?.let {
                    val map = HashMap<String, Any>()
                    map["garage_gst_status"] = flag

                    // A non-empty discount is sent as typed; an empty field sends "0".
                    if (requireView().findViewById<TextInputEditText>(R.id.discount).text.isNullOrEmpty().not())
                        map["flat_discount"] = requireView().findViewById<TextInputEditText>(R.id.discount).text.toString()
                    else
                        map["flat_discount"] =  "0"

                    map["order_type"] = it.orderType ?: ""
                    map["order_id"] = it.orderId ?: ""
                    map["phone"] = it.phone ?: ""

                    // Coupon rules: null or 0L sends delete_coupon = 1, and any other id sends
                    // coupon_code_id. Example: after the cancel icon is tapped, couponId is 0L, so
                    // the request carries delete_coupon = 1.
                    if (couponId != null) {
                        if (couponId != null && couponId == 0L) {
                            map["delete_coupon"] = 1
                        } else {
                            map["coupon_code_id"] = couponId as Any
                        }
                    } else
                        map["delete_coupon"] = 1

                    map["delivery_date"] = requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate).text.toString()
                    val estimateTime =
                        requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.toString().trim()

                    // A field containing a space holds date and time, so the value is rebuilt from
                    // deliveryDate and deliveryTime. A date-only field is formatted on its own. A
                    // blank field leaves estimated_delivery out of the map.
                    if(estimateTime.isNullOrEmpty().not()){
                        val s: Array<String> = estimateTime.split(" ").toTypedArray()
                        val date= if(s.size>1) CommonUtils.getFormattedDateToServer("yyyy-MM-dd", deliveryDate)+" "+deliveryTime else CommonUtils.getFormattedDateToServer("yyyy-MM-dd", estimateTime) ?: ""
                        map["estimated_delivery"]= date
                    }

                    // The tag holds the server's time value, set from the order or from a
                    // delivery_time TimeEvent. With no tag, delivery_time is left out. This local
                    // name shadows the deliveryTime field.
                    val deliveryTime: Any? = requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).getTag(R.id.deliveryTime)
                    if (deliveryTime != null) {
                        map["delivery_time"] = deliveryTime.toString()
                    }
                    if (requireView().findViewById<TextInputEditText>(R.id.remark).text.isNullOrEmpty().not())
                        map["remark"] = requireView().findViewById<TextInputEditText>(R.id.remark).text.toString()
                    else
                        map["remark"] = ""

                    // The result comes back in the updateOrderGSTAndIGSTPaymentStatus observer,
                    // which copies the server's amounts into jobCardOrderModel.
                    orderViewModel.updateOrderGSTAndIGSTPayment(map)
                }

            }

            v.id == R.id.edtDeliveryDate -> {
                showDatePicker()
            }
            // Toggles playback only when a player exists. Pausing removes updateTextTask and shows
            // the play icon. Starting posts the task at once, so the seek bar and label update
            // right away and then every second.
            v.id == R.id.play -> {

                if (this::mediaPlayer.isInitialized) {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        requireView().findViewById<AppCompatImageView>(R.id.play).setImageDrawable(ContextCompat.getDrawable(requireContext(),
                            R.drawable.ic_play))
                        mainHandler.removeCallbacks(updateTextTask)
                    } else {
                        mediaPlayer.start()
                        requireView().findViewById<AppCompatImageView>(R.id.play).setImageDrawable(ContextCompat.getDrawable(requireContext(),
                            R.drawable.ic_pause))
                        mainHandler.post(updateTextTask)
                    }
                }
            }
            // The OBD spinner's selected name picks the path. A case-insensitive match with the
            // text_loconov string calls deActivateLoconov with the order id. Any other name, or no
            // selection at all, goes to delinkWithoutLoconov.
            v.id == R.id.menu_delink_qr -> {
                requireView().findViewById<AppCompatSpinner>(R.id.spinnerOBDSelection).selectedItem?.let {
                    if(it.toString().equals(requireContext().getString(R.string.text_loconov),true)){
                        showProgressDialog(requireContext().getString(R.string.text_delink))
                        val obj = HashMap<String, Any>().apply {
                            put("order_id", jobCardOrderModel?.orderId ?: "")
                        }
                        orderViewModel.deActivateLoconov(obj)
                    }
                    else{
                        delinkWithoutLoconov()
                    }
                } ?: kotlin.run {
                    delinkWithoutLoconov()

                }
            }
            // Same split for linking. The text_loconov option stores orderIdPayload and calls
            // hitLoconovRegisterApi; the hitRegisterApi observer follows up with
            // hitLoconovVehicleRegisterApi, and the hitVehicleRegisterApi observer opens the
            // scanner. Other options open the scanner directly through withoutLoconov.
            v.id == R.id.menu_scan_qr -> {
                requireView().findViewById<AppCompatSpinner>(R.id.spinnerOBDSelection).selectedItem?.let {
                    if(it.toString().equals(requireContext().getString(R.string.text_loconov),true)){
                        showProgressDialog(requireContext().getString(R.string.text_please_wait))
                        orderIdPayload = HashMap<String, Any>().apply {
                            put("order_id", jobCardOrderModel?.orderId ?: "")
                        }
                        orderViewModel.hitLoconovRegisterApi(orderIdPayload)
                    }
                    else{
                        withoutLoconov()
                    }
                } ?: kotlin.run {
                    withoutLoconov()

                }
            }
            // Insurance orders can always pick a delivery time. Other orders can pick one only
            // while statusId is below 50; otherwise a toast is shown. A null statusId does
            // nothing.
            v.id == R.id.edtDeliveryTime -> {
                if(jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE ){
                    openTimePicker()
                }else{
                    jobCardOrderModel?.statusId?.let {
                        if (it < 50){
                            openTimePicker()
                        }else{
                            CommonUtils.showToast(requireContext(),getString(R.string.text_time_filled_checklist))
                        }
                    }
                }
            }
            // Opens the shared filter fragment in coupon mode with the car's model id and type id.
            // A chosen coupon is taken in by the CouponCodeSelectedEvent branch of onMessageEvent.
            // A missing model id leaves model_id out, while type_id is put even when null.
            v.id == R.id.edtCoupon -> {
                if (!isMileAdded) {
                    val fm = activity?.supportFragmentManager
                    val mArgs = Bundle()
                    mArgs.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_COUPON_CODE")
                    jobCardOrderModel?.car?.carTbl?.model?.id?.let {
                        mArgs.putString("model_id", it.toString())
                    }
                    mArgs.putString("type_id",
                        jobCardOrderModel?.car?.carTbl?.carType?.id?.toString())
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT",
                        mArgs)?.apply {
                        fm?.let {
                            show(it, javaClass.name)
                        }
                    }
                } else {
                    CommonUtils.showToast(requireContext(),
                        getString(R.string.text_you_cannot_apply_coupon))
                }

            }
            v.id == R.id.icBack -> {
                popBackStack()
            }

            // Insurance orders use this button to send the estimate instead. For other orders,
            // validForDownload(1) must pass, and an already visible circular progress dialog
            // blocks a second download with a toast.
            v.id == R.id.tv_generate_bill -> {
               if(jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE){
                   sendEstimateToCustomer()
               }
                else{
                   if(validForDownload(1)) {
                       if (!isCircularProgressDialogShow()) {
                           showCircularProgressDialog(getString(R.string.text_downloading))
                           jobCardOrderModel?.orderId?.let { downloadBill(it) }
                       } else
                           CommonUtils.showToast(requireContext(),
                               requireContext().getString(R.string.text_please_wait))
                   }
               }
            }

            // validForDownload(2) runs the same checks as bill generation but shows the
            // send-specific message before the customer dialog opens.
            v.id == R.id.tv_send_bill_to_customor -> {
                if(validForDownload(2)) {
                    sendToCustomer()
                }

            }

            // Sets selectedDate to 2, then opens CommonUtils' date picker on the
            // estimated-delivery field, passing the view and activity through WeakReference.
            v.id == R.id.estimateddelivery_date_et -> {
                selectedDate = 2
                CommonUtils.showDateWithMinDatePicker("END_DATE_PICKER",WeakReference(requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)),WeakReference(activity))
            }

        }
    }

    /**
     * Deactivates the OBD through deActivate with the order's DIN and id. The deActivateOBD
     * observer hides this progress dialog and, on success, marks the OBD as disconnected in the
     * host and pops this screen.
     */
    private fun delinkWithoutLoconov(){
        showProgressDialog(requireContext().getString(R.string.text_delink))
        orderViewModel.deActivate(DeActivateObd().apply {
            this.din = jobCardOrderModel?.car?.obd_din
            this.order_id = jobCardOrderModel?.orderId
        })
    }

    /**
     * Opens the scanner directly with the order id and the registration flag. Unlike the
     * hitVehicleRegisterApi path, it puts no AppENUM.DATA extra with the device name. The result
     * arrives in onActivityResult under QR_CODE.
     */
    private fun OrderGSTAndIGSTUpdateFragment.withoutLoconov(){
        val i = Intent(activity, QrCodeScannerActivity::class.java)
        i.putExtra("order_id",jobCardOrderModel?.orderId)
        i.putExtra("is_registered",jobCardOrderModel?.user?.isRegistered)
        startActivityForResult(i, QR_CODE)
    }

    /**
     * Opens the shared filter fragment in time mode for delivery_time. The delivery_time TimeEvent
     * branch of onMessageEvent stores the chosen slot.
     */
    private fun openTimePicker() {
        val mArgs = Bundle()
        mArgs.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_TIME")
        mArgs.putString("TIME_TYPE_SELECTION", "delivery_time")
        FragmentFactory.fragment("COMMON_FILTER_FRAGMENT",
            mArgs)?.apply {
            this@OrderGSTAndIGSTUpdateFragment.activity?.supportFragmentManager?.let {
                show(it, this::class.java.name)
            }
        }
    }

    /**
     * The checks run in order, and the first failure shows its toast and returns false. First, the
     * remark field must have text. Next, the saved order must already have a remark, so a remark
     * typed but not yet saved is refused; isFrom picks the message (2 for send, anything else for
     * generate). The health-card rule comes last.
     */
    private fun validForDownload(isFrom:Int):Boolean{
        val isDuct = jobCardOrderModel?.fleetId
        val hasRemarks = requireView().findViewById<TextInputEditText>(R.id.remark).text.toString().isEmpty().not()
        val hasOrderModelRemark = jobCardOrderModel?.remark.isNullOrEmpty().not()

        return when {
            !hasRemarks -> {
                CommonUtils.showToast(activity, getString(R.string.please_add_remarks))
                false
            }

            !hasOrderModelRemark && hasRemarks -> {
                if (isFrom == 2) {
                    CommonUtils.showToast(activity, getString(R.string.please_update_before_send_customer))
                } else {
                    CommonUtils.showToast(activity, getString(R.string.please_update_before_generate_bill))
                }
                false
            }

            (activity as OrderWrapperActivity).isMatching("Health Card") &&
                    jobCardOrderModel?.isHealthCard != 1 &&
                    jobCardOrderModel?.orderType != AppENUM.ACCESSORIES_TYPE &&
                    jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE &&
                    !(jobCardOrderModel?.fleetlList?.fleetType.equals("0",true) && isDuct == "73" ||
                            isDuct == "74" || isDuct == "94" ||
                            isDuct == "96" || isDuct == "97" || isDuct == "98" ||
                            isDuct == "298" || isDuct == "299" || isDuct == "300" ||
                            isDuct == "301" || isDuct == "302" || isDuct == "303") -> {
                // Reached when the host's isMatching("Health Card") is true, isHealthCard is not
                // 1, the order is neither accessories nor insurance, and the fleet id is not
                // exempt. Because && binds tighter than ||, fleet type "0" is required only
                // together with id "73"; each of the other listed ids exempts on its own.
                CommonUtils.showToast(requireContext(), getString(R.string.please_fill_health_card))
                false
            }

            else -> true // All validations passed
        }
    }

    /**
     * Holds only the most recent dialog. Each showProgressDialog call builds a new one, and
     * hideProgressDialog dismisses whichever was shown last.
     */
    private lateinit var pDialog : ProgressDialog
    private fun showProgressDialog(msg:String){
        pDialog = ProgressDialog(requireContext())
        pDialog.setMessage(msg)
        pDialog.setCancelable(false)
        pDialog.show()
    }
    private fun hideProgressDialog(){
        pDialog.dismiss()
    }

    /**
     * Shows a dialog prefilled with the order's email and phone and the lead's coupon code. Yes
     * requires a mobile number and, if an email is typed, a Patterns.EMAIL_ADDRESS match. It then
     * closes the dialog and calls sendBillToCustomer, whose observer sets billSend and updates the
     * host.
     */
    private fun sendToCustomer() {
        val inflater = LayoutInflater.from(activity)
        val sendBillToCustomerView: View = inflater.inflate(R.layout.layout_estimate_send, null)
        val dialog = AlertDialog.Builder(requireActivity())
            .setView(sendBillToCustomerView)
            .show()
        val code = jobCardOrderModel?.lead?.leadCoupon?.code
        // An empty or missing lead coupon shows the no-coupon text instead of a blank line.
        if(code.isNullOrEmpty()){
            dialog.findViewById<TextView>(R.id.tvCoupon)!!.text = getString(R.string.text_no_coupon_applicable)
        } else
            dialog.findViewById<TextView>(R.id.tvCoupon)!!.text = code

        jobCardOrderModel?.let { orderModel ->

            sendBillToCustomerView.findViewById<AppCompatEditText>(R.id.emailET).setText(orderModel.email)
            sendBillToCustomerView.findViewById<AppCompatEditText>(R.id.mobileET).setText(orderModel.phone)



            sendBillToCustomerView.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                val email: String = sendBillToCustomerView.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
                val mobile: String = sendBillToCustomerView.findViewById<AppCompatEditText>(R.id.mobileET).text.toString().trim()

                if (mobile.isEmpty()) {
                    CommonUtils.showToast(activity,
                        getString(R.string.please_enter_mobile))
                }
                else if (email.isNotEmpty()  && !Patterns.EMAIL_ADDRESS.matcher(email)
                        .matches()
                ) {
                    CommonUtils.showToast(requireContext(),
                        getString(R.string.text_valid_email))
                }
                else {
                    CommonUtils.hideKeyboard(activity)
                    showCircularProgressDialog(getString(R.string.text_loading))
                    dialog.dismiss()
                    val map = HashMap<String, Any>()
                    map["order_id"] = orderModel.orderId ?: ""

                    map["email"] = email
                    map["mobile"] = mobile
                    orderViewModel.sendBillToCustomer(map)
                }
            }
            sendBillToCustomerView.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * Asks the server for the bill with estimate_flag 0, is_pdf 1 and generate_bill 1. When
     * orderOf matches the literal below (any case) and the saved remark is empty, it stops with a
     * toast before any request. The observer is registered on each call, before the request goes
     * out.
     */
    private fun downloadBill(orderId: String) {
        if (jobCardOrderModel?.orderOf.equals("Cyvirel",true) && jobCardOrderModel?.remark.isNullOrEmpty()) {
            CommonUtils.showToast(activity, resources.getString(R.string.please_add_remark))
            return
        }

        val map = HashMap<String, Any>()
        map["order_id"] = orderId
        map["estimate_flag"] = 0
        map["is_pdf"] = 1
        map["generate_bill"] = 1

        // On success with a ResponseBody, the order is marked as billed and the PDF is saved and
        // opened. Any other data type, or no data, ends in the error toast, because the let result
        // is then null. The update_order_detail_page message is posted after every success.
        orderViewModel.downloadBillStatus().observe(this, EventObserver{ success->
            hideLoader()
            hideCircularProgressDialog()
            when(success){

                is ResultState.Success -> {
                    success.data?.let {
                        when (it) {
                            is ResponseBody -> {
                                (activity as OrderWrapperActivity).setRefreshEnable(true)
                                // Insurance orders skip these state changes. For other orders,
                                // billSend is reset to 0 so isBillGenerated(1) enables send, and
                                // unless statusId is 90 the host gets status 50 and the invoice
                                // date.
                                if(jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {

                                    jobCardOrderModel?.billSend = 0

                                    isBillGenerated(1)
                                    jobCardOrderModel?.isBillGenerated = 1
                                    (activity as OrderWrapperActivity).isBillGenerated(1)

                                    if (activity is OrderWrapperActivity) {
                                        if (jobCardOrderModel?.statusId != 90) {
                                            (activity as OrderWrapperActivity).setStatus(50)
                                            // Keeps an existing generated_at and stamps the
                                            // current time only when it is blank, so generating
                                            // the bill again does not move the delivery-date bound
                                            // used by showDatePicker.
                                            val billDate = setInvoiceDate()
                                            jobCardOrderModel?.generated_at = billDate
                                            (activity as OrderWrapperActivity).setInvoiceDate(billDate)
                                        }
                                    }
                                }

                                // Bills are stored in a bills folder under the app's internal
                                // files dir, created on first use.
                                val folder = File(requireContext().filesDir, "bills")
                                if (!folder.exists()) {
                                    folder.mkdirs()
                                }

                                // The file name is built from brand, model and registration; for
                                // example, brand A, model B and registration C give
                                // Bill_A_B_C.pdf, and a null part appears as the text null. An
                                // existing file with that name is deleted first, so the new bill
                                // replaces it.
                                val billName = "Bill_${jobCardOrderModel?.car?.carTbl?.brand?.name}_" +
                                        "${jobCardOrderModel?.car?.carTbl?.model?.name}_" +
                                        "${jobCardOrderModel?.car?.registrationNo}.pdf"

                                val pdfFile = File(folder, billName)
                                if (pdfFile.exists()) {
                                    pdfFile.delete()
                                }

                                writeDataOnFIle(it, it.byteStream(), FileOutputStream(pdfFile))
                                openPdf(pdfFile)

                            }
                            else -> null
                        }
                    } ?: CommonUtils.showToast(activity,"Sorry, some error occurred!")
                    EventBus.getDefault().post(BaseEventBusModel(getString(R.string.update_order_detail_page)))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, success.errorMessage)
                    // Error code 105 also opens the session dialog, as most failure handlers in
                    // setObserver do.
                    if(success.errorCode == 105)
                        showSessionDialog()
                }
            }

        })
        orderViewModel.downloadBill(map)
    }

    /**
     * Returns the existing generated_at, or stamps the current time in yyyy-MM-dd HH:mm:ss (the
     * pattern showDatePicker parses) and stores it on the order.
     */
    private fun setInvoiceDate() : String? {
        if (jobCardOrderModel?.generated_at.isNullOrBlank()) {
            val calander = Calendar.getInstance().time
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = dateFormat.format(calander)
            jobCardOrderModel?.generated_at = date
            return date
        }

        return jobCardOrderModel?.generated_at

    }
    /**
     * Subscribes to each result LiveData with this fragment as the lifecycle owner, wrapping every
     * handler in EventObserver. ResultState separates success from failure. Failures show the
     * error message, and in most handlers code 105 opens the session dialog.
     */
    private fun setObserver() {
        // A successful status update needs no UI change here; only failures are reported.
        orderViewModel.updateIGSTOrderStatus().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success ->{

                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105)
                        showSessionDialog()
                }
            }
        })
        // On success, the host's OBD state is set to 0 and this screen is popped instead of being
        // reset in place.
        orderViewModel.deActivateOBD().observe(this, EventObserver {
            hideProgressDialog()
            when (it) {
                is ResultState.Success ->{
                    it.data?.let {
                        if (it is ServerResponse<*>) {
                            CommonUtils.showToast(activity, it.message)
                            (activity as OrderWrapperActivity).setOBDConnected(0)
                            popBackStack()
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105)
                        showSessionDialog()
                }
            }
        })
        // Success and error 106 both go on to the vehicle registration with the stored
        // orderIdPayload. On those paths the progress dialog stays up, and the
        // hitVehicleRegisterApi observer hides it. Other failures hide it here.
        orderViewModel.hitRegisterApi().observe(this, EventObserver {
            when (it) {
                is ResultState.Success ->{
                    it.data?.let {
                        if (it is ServerResponse<*>) {
                            CommonUtils.showToast(activity, it.message)
                            orderViewModel.hitLoconovVehicleRegisterApi(orderIdPayload)
                        }
                    }
                }
                is ResultState.Failure -> {
                    hideProgressDialog()
                    when(it.errorCode){
                        105 -> showSessionDialog()
                        106 ->{
                            orderViewModel.hitLoconovVehicleRegisterApi(orderIdPayload)
                        }else -> CommonUtils.showToast(activity, it.errorMessage)

                    }
                }
            }
        })
        // Success and error 106 both open the scanner, passing the spinner's selected device name
        // under AppENUM.DATA. Other failures only show a toast, and 105 opens the session dialog.
        orderViewModel.hitVehicleRegisterApi().observe(this, EventObserver {
            hideProgressDialog()
            when (it) {
                is ResultState.Success ->{
                    it.data?.let {
                        if (it is ServerResponse<*>) {
                            CommonUtils.showToast(activity, it.message)
                        }
                    }
                    val i = Intent(activity, QrCodeScannerActivity::class.java)
                    i.putExtra("order_id",jobCardOrderModel?.orderId)
                    i.putExtra("is_registered",jobCardOrderModel?.user?.isRegistered)
                    i.putExtra(AppENUM.DATA,requireView().findViewById<AppCompatSpinner>(R.id.spinnerOBDSelection).selectedItem.toString())
                    startActivityForResult(i, QR_CODE)
                }
                is ResultState.Failure -> {
                    when(it.errorCode){
                        105 -> showSessionDialog()
                        106 ->{

                            val i = Intent(activity, QrCodeScannerActivity::class.java)
                            i.putExtra("order_id",jobCardOrderModel?.orderId)
                            i.putExtra("is_registered",jobCardOrderModel?.user?.isRegistered)
                            i.putExtra(AppENUM.DATA,requireView().findViewById<AppCompatSpinner>(R.id.spinnerOBDSelection).selectedItem.toString())
                            startActivityForResult(i, QR_CODE)
                        }else -> CommonUtils.showToast(activity, it.errorMessage)

                    }
                }
            }
        })
        // While a finger is down on the remark field, the parent is told not to intercept the
        // gesture; on ACTION_UP (masked with ACTION_MASK to drop the pointer bits) that request is
        // released. Returning false leaves normal text handling in place.
        requireView().findViewById<TextInputEditText>(R.id.remark).setOnTouchListener { view, event ->
            when {
                view.id == R.id.remark -> {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            false
        }


        // After a send, the host gets sendEstToCustomer(1), enableSendBillButton(1), a summary
        // refresh and refresh enabled. Setting billSend to 1 then makes isBillGenerated(1) dim the
        // send button here.
        orderViewModel.sendBillToCustomerStatus().observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            when(it){
                is ResultState.Success ->{
                    hideLoader()
                    it.data?.let {
                        if (it is ServerResponse<*>) {
                            CommonUtils.showToast(activity, it.message)
                            (activity as OrderWrapperActivity).sendEstToCustomer(1)
                            (activity as OrderWrapperActivity).enableSendBillButton(1)
                            (activity as OrderWrapperActivity).updateOrderSummeryPage()
                            (activity as OrderWrapperActivity).setRefreshEnable(true)
                            jobCardOrderModel?.billSend = 1
                            isBillGenerated(1)
                        }
                    }
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105)
                        showSessionDialog()
                }
            }
        })
        // Shows the OBD controls only when the server reports serviceExist; otherwise nothing
        // changes. The delink card starts invisible, and checkDeviceConnectedOrNot shows it for
        // connected orders. The list is cleared, refilled from obdCases, and the adapter is told
        // about the inserted range; the message card appears only for a non-empty list.
        orderViewModel.getCheckQrServiceLiveData().observe(this, EventObserver{
            hideLoader()
            when (it) {
                is ResultState.Success ->{
                    it.data.let {
                        if (it is ServerResponse<*>) {
                            if ((it.data as OBDQR).serviceExist){
                                orderViewModel.getObdList()
                                requireView().findViewById<CardView>(R.id.menu_scan_qr).visibility = View.VISIBLE
                                requireView().findViewById<AppCompatSpinner>(R.id.spinnerOBDSelection).visibility = View.VISIBLE
                                requireView().findViewById<AppCompatTextView>(R.id.tvLoconovOnboarding).visibility = View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.ivDropDown).visibility = View.VISIBLE
                                requireView().findViewById<AppCompatTextView>(R.id.tvObd).visibility = View.VISIBLE
                                requireView().findViewById<CardView>(R.id.menu_delink_qr).visibility = View.INVISIBLE
                                checkDeviceConnectedOrNot()
                                dataList.clear()
                                dataList.addAll(it.data.obdCases)
                                if(dataList.size>0)
                                    requireView().findViewById<CardView>(R.id.obdMessage).visibility=View.VISIBLE
                                obdMessageAdapter.notifyItemRangeInserted(0, dataList.size)
                            }

                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105)
                        showSessionDialog()
                }
            }

        })
        // Copies the server's amounts, status, remark and flat discount onto the order. It then
        // copies the local edits the response does not carry: estimated delivery, the
        // delivery-time tag, the delivery date and the coupon. Finally it hands the updated order
        // to the host and dismisses this screen.
        orderViewModel.updateOrderGSTAndIGSTPaymentStatus().observe(this, EventObserver { it ->
            hideLoader()
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success ->{
                    it.data?.let {
                        if (activity is OrderWrapperActivity) {
                            if (it is ServerResponse<*>) {
                                CommonUtils.showToast(activity, it.message)
                                jobCardOrderModel?.dicountedAmount = (it.data as OrderModel).dicountedAmount
                                jobCardOrderModel?.orderStatus = it.data.orderStatus
                                jobCardOrderModel?.totalAmount = it.data.totalAmount
                                jobCardOrderModel?.totalDiscount = it.data.totalDiscount
                                jobCardOrderModel?.itemisedDiscount = it.data.itemisedDiscount
                                jobCardOrderModel?.remark = it.data.remark
                                jobCardOrderModel?.flatDiscount = it.data.flatDiscount
                                jobCardOrderModel?.estimatedDelivery = concatDateAndTime
                                (activity as OrderWrapperActivity).setRefreshEnable(true)

                                requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).getTag(R.id.deliveryTime)?.let {
                                    jobCardOrderModel?.deliveryTime = it.toString()
                                }
                                jobCardOrderModel?.deliveryDate = requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate).text.toString()
                                // Updates the existing coupon detail in place, or builds a new
                                // OrderCoupons when the order had none. A cleared coupon is stored
                                // with id 0 and an empty code.
                                if (null != jobCardOrderModel && null != jobCardOrderModel?.ordersCoupons) {
                                    jobCardOrderModel?.ordersCoupons?.couponDetail?.id = couponId
                                    jobCardOrderModel?.ordersCoupons?.couponDetail?.percentage = couponPer
                                    jobCardOrderModel?.ordersCoupons?.couponDetail?.code =
                                        requireView().findViewById<TextInputEditText>(R.id.edtCoupon).text.toString()
                                } else {
                                    val coupons = OrderCoupons()
                                    coupons.couponDetail = CouponDetail().apply {
                                        this.id = couponId
                                        this.percentage = couponPer
                                        this.code =
                                            requireView().findViewById<TextInputEditText>(R.id.edtCoupon).text.toString()
                                    }
                                    jobCardOrderModel?.ordersCoupons = coupons
                                }
                                // The coupon success toast shows only when the coupon field has
                                // text and the returned totalDiscount is exactly 0.0.
                                if (requireView().findViewById<TextInputEditText>(R.id.edtCoupon).text.toString().isNotEmpty()){
                                    if (jobCardOrderModel?.totalDiscount == 0.0) {
                                        CommonUtils.showToast(
                                            requireContext(),
                                            getString(R.string.text_coupon_applied_successfully)
                                        )
                                    }
                                }
                                (activity as OrderWrapperActivity).insertEstimateDeliveryTime(
                                    jobCardOrderModel
                                )
                                dismiss()
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105)
                        showSessionDialog()
                }
            }
        })

        orderViewModel.sendEstimateToCustomerStatus().observe(this, EventObserver { it ->
            hideLoader()
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success ->{
                    it.data?.let {
                        if (it is ServerResponse<*>) {
                            CommonUtils.showToast(activity, it.message)
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105)
                        showSessionDialog()
                }
            }
        })
        // Turns the list of OBDList items into their names for spinnerOBDSelection. onClick
        // compares the selected name with the text_loconov string to choose the link and delink
        // paths. Non-list data is ignored.
        orderViewModel.getOBDModes().observe(this, EventObserver { success ->

            when (success) {
                is ResultState.Success -> success.data?.let { data ->

                    if (data is List<*>) {
                        val liData = ArrayList<String?>()
                        data.onEach {
                            liData.add((it as OBDList).name)
                        }

                        val adapter = ArrayAdapter(requireActivity(),android.R.layout.simple_spinner_item, liData)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                        requireView().findViewById<AppCompatSpinner>(R.id.spinnerOBDSelection).adapter=adapter
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, success.errorMessage)
                    if(success.errorCode == 105)
                        showSessionDialog()
                }
            }
        })
        // Replaces jobCardOrderModel with the first order in the list and refills the coupon,
        // delivery, remark, OBD and discount views. The bill-button states from the approval
        // checks in onActivityCreated are not reapplied. An empty list clears the model and leaves
        // the screen, and so does any failure.
        orderViewModel.getOrderDetailStatus().observe(this, EventObserver { success ->
            when (success) {
                is ResultState.Success -> {
                    success.data?.let { data ->

                        if (data is List<*>) {
                            if (data.isEmpty().not()) {

                                // Only the first element is used; any further orders in the list
                                // are ignored.
                                jobCardOrderModel = (data[0] as OrderModel)
                                jobCardOrderModel?.let {
                                    setDateAndTime()
                                    couponId = it.ordersCoupons?.couponDetail?.id
                                    couponPer = it.ordersCoupons?.couponDetail?.percentage
                                    requireView().findViewById<TextInputEditText>(R.id.edtCoupon).setText(it.ordersCoupons?.couponDetail?.code)

                                    //for showing cancel icon when coupon code will show in edit text
                                    when (it.ordersCoupons?.couponDetail?.code?.length) {
                                        null -> {
                                            requireView().findViewById<TextInputEditText>(R.id.edtCoupon)
                                                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                        }
                                        0 -> {
                                        }
                                        else -> {
                                            requireView().findViewById<TextInputEditText>(R.id.edtCoupon)
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                    0,
                                                    0,
                                                    R.drawable.ic_cancel,
                                                    0
                                                )
                                        }
                                    }

                                    if (it.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                                        requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility =
                                            View.GONE
                                        requireView().findViewById<TextInputEditText>(R.id.discount).visibility =
                                            View.GONE
                                        requireView().findViewById<TextInputEditText>(R.id.edtCoupon).visibility =
                                            View.GONE

                                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).text =
                                            resources.getString(R.string.send_to_customer)
                                    }
                                    if (it.estimatedDelivery != null) {
                                        concatDateAndTime = it.estimatedDelivery.toString()
                                        requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)
                                            .setText(concatDateAndTime)
                                    }

                                    if (it.deliveryTime != null) {
                                        requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setTag(R.id.deliveryTime, it.deliveryTime)
                                        when (it.deliveryTime) {
                                                "01:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[3])
                                                "02:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[4])
                                                "03:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[5])
                                                "04:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[6])
                                                "05:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[7])
                                                "06:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[8])
                                                "07:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[9])
                                                "08:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[10])
                                                "09:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[11])
                                                "10:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[0])
                                                "11:00" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[0])
                                                "11:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[1])
                                                "12:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[2])
                                                "13:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[3])
                                                "14:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[4])
                                                "15:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[5])
                                                "16:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[6])
                                                "17:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[7])
                                                "18:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[8])
                                                "19:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[9])
                                                "20:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[10])
                                                "21:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[11])
                                                "22:30" -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                        AppENUM.timeSlotList[11])
                                                // Unknown values are shown as they are
                                                else -> requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
                                                    it.deliveryTime)
                                            }


                                    }

                                    if (it.deliveryDate != null) {
                                        requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate).setText(
                                            CommonUtils.getFormattedDate("yyyy-MM-dd",
                                                "yyyy-MM-dd",
                                                it.deliveryDate!!))
                                    }
                                    requireView().findViewById<TextInputEditText>(R.id.remark).setText(it.remark)
                                    if (it.allHealthCardGreen == 1 && !jobCardOrderModel?.fleetlList?.fleetType.equals("0",true))
                                    {
                                        requireView().findViewById<TextInputEditText>(R.id.remark).isEnabled = false
                                        requireView().findViewById<TextInputEditText>(R.id.remark).setText(requireContext().getString(R.string.assembly_is_fine))
                                    }

                                    // checkDeviceConnectedOrNot checks the same flag itself, so
                                    // this guard only skips the call.
                                    if ((it.checkObdConnected == 1))
                                        checkDeviceConnectedOrNot()

                                    if (it.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                                        requireView().findViewById<AppCompatTextView>(R.id.discount_text).visibility =
                                            View.GONE
                                        requireView().findViewById<TextInputEditText>(R.id.discount).visibility =
                                            View.GONE
                                        requireView().findViewById<AppCompatTextView>(R.id.tv_generate_bill).text =
                                            resources.getString(R.string.send_to_customer)
                                    }
                                    it.flatDiscount?.let {
                                        if (it.isNullOrEmpty().not()) {
                                            if (it.toDouble() > 0) {
                                                requireView().findViewById<TextInputEditText>(R.id.discount)
                                                    .setText(it)
                                            }
                                        }
                                    }

                                }
                            } else {
                                // The model is set to null before leaving, so handlers that still
                                // run and use jobCardOrderModel?. do nothing.
                                jobCardOrderModel = null
                                CommonUtils.showToast(activity, "No data found")
                                activity?.let {
                                    it.supportFragmentManager.popBackStack()
                                }
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, success.errorMessage)
                    activity?.let {
                        it.supportFragmentManager.popBackStack()
                    }
                }
            }
        })
    }

    /**
     * Handles EventBus messages; the first matching branch wins. update_start_date opens the
     * TIME_LIST fragment tagged pickup_delivery_time, a CouponCodeSelectedEvent fills the coupon,
     * and TimeEvents are told apart by their str tag.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        event.let {
            when {
                it.str == getString(R.string.update_start_date) -> {
                    val mArgs = Bundle()
                    mArgs.putString("tag",
                        "pickup_delivery_time")
                    // Captures the date text before a time is appended, so the save can rebuild
                    // estimated_delivery from deliveryDate plus deliveryTime.
                    deliveryDate=requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.toString()
                    val dialogFragment = FragmentFactory.fragment("TIME_LIST", mArgs)
                    FragmentTransactionUtil.addFragmentUtil(activity,
                        dialogFragment,
                        true,
                        R.id.fragmentContainer)
                }
                // The selected coupon's id, percentage and code replace the current ones, and the
                // cancel icon is shown. A null selectedCoupon sets id and percentage to null,
                // which a save sends as delete_coupon.
                it is CouponCodeSelectedEvent -> {
                    val model = it.selectedCoupon
                    couponId = model?.id
                    couponPer = model?.percentage
                    requireView().findViewById<TextInputEditText>(R.id.edtCoupon).setText(model?.code)
                    requireView().findViewById<TextInputEditText>(R.id.edtCoupon)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cancel, 0)
                }
                (it is TimeEvent && it.str == "pickup_delivery_time") -> {
                    // Pops the back stack first, then appends the picked time to the date field.
                    // Example: with field text "D" and a geValue result of "10", deliveryTime
                    // becomes "10:00" and the field reads "D 10:00".
                    popBackStack()
                    deliveryTime = geValue(it.value) + ":00"
                    concatDateAndTime = requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.toString().trim() + " " + deliveryTime
                    requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text = concatDateAndTime
                }
                (it is TimeEvent && it.str == "delivery_time") -> {
                    // The tag gets the server value AppENUM.timeSlotPost[it.id], while the text
                    // shows the picked label, so a save sends the tag and not the label.
                    requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime)
                        .setTag(R.id.deliveryTime, AppENUM.timeSlotPost[it.id])
                    requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(it.value)
                }
            }
        }
    }

    /**
     * Shows the loader that the check-QR observer hides. The request is made only when the order
     * has an id.
     */
    private fun checkQrService() {
        showLoader()
        jobCardOrderModel?.orderId?.let { orderViewModel.checkQrService(it) }
    }


    /**
     * Same prefilled email and mobile dialog as sendToCustomer, but on the yes/no layout with the
     * subheader hidden. Valid input calls sendEstimateToCustomer, whose observer only shows the
     * server's message.
     */
    private fun sendEstimateToCustomer() {
        val yesNoPopView: View = LayoutInflater.from(activity).inflate(R.layout.yes_no_pop, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(yesNoPopView)
            .show()

        yesNoPopView.findViewById<AppCompatTextView>(R.id.headerTV).text = getString(R.string.do_u_want_to_notify)
        yesNoPopView.findViewById<AppCompatTextView>(R.id.subheaderTV).visibility = View.GONE
        jobCardOrderModel?.let { orderModel ->
            yesNoPopView.findViewById<AppCompatEditText>(R.id.emailET).setText(orderModel.email)
            yesNoPopView.findViewById<AppCompatEditText>(R.id.mobileET).setText(orderModel.phone)

            yesNoPopView.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                val email: String = yesNoPopView.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
                val mobile: String = yesNoPopView.findViewById<AppCompatEditText>(R.id.mobileET).text.toString().trim()

                if (mobile.isEmpty()) {
                    CommonUtils.showToast(activity,
                        getString(R.string.please_enter_mobile))
                }
                else if (email.isNotEmpty()  && !Patterns.EMAIL_ADDRESS.matcher(email)
                        .matches()
                ) {
                    CommonUtils.showToast(requireContext(),
                        getString(R.string.text_valid_email))
                }
                else {
                    CommonUtils.hideKeyboard(activity)
                    showCircularProgressDialog(getString(R.string.text_loading))
                    dialog.dismiss()
                    val map = HashMap<String, Any>()
                    map["order_id"] = orderModel.orderId ?: ""
                    map["email"] = email
                    map["mobile"] = mobile
                    orderViewModel.sendEstimateToCustomer(map)
                }
            }
            yesNoPopView.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

}
