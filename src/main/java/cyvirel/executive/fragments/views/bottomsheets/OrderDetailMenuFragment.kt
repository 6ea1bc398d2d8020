/*
 * Shows a bottom-sheet menu of actions for one order passed in the arguments: calling the customer
 * or the garage, and downloading the job card, bill, estimate, customer and surveyor copies and
 * credit note as PDFs. On creation it reads the order and decides which menu items are visible
 * from the stored user type, the fleet id and the order type. It then attaches this fragment as
 * the click listener for every item. Each download click shows the materialLoader progress bar,
 * whose visibility also works as a busy flag that refuses a second request, then observes an
 * OrderViewModel LiveData and starts the request. A ResponseBody result is copied into a PDF under
 * the app's files directory and opened through a FileProvider; the sheet is then dismissed and an
 * EventBus event is posted so the order detail page refreshes.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import cyvirel.executive.R
import cyvirel.executive.base.BaseBottomSheetFragment
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Acts as its own View.OnClickListener, so onClick dispatches on the tapped view's id. Every menu
 * view is looked up through requireView(), so these methods may only run while the sheet's view
 * exists.
 */
class OrderDetailMenuFragment : BaseBottomSheetFragment(), View.OnClickListener {
    /**
     * Resolved lazily through Koin. It supplies the shared preference reads and each LiveData that
     * the download and call-verification paths observe.
     */
    private val orderViewModel: OrderViewModel by viewModel()
    /**
     * Assigned in onActivityCreated before any observer can fire. The bill, customer bill and
     * estimate paths use its files directory, which is the same app-wide directory that
     * requireContext().filesDir returns.
     */
    private lateinit var hostActivity: Activity
    /**
     * Read from the "order_model" argument. It stays null when there are no arguments or no such
     * entry, and then no visibility rules or click listeners are applied.
     */
    private var jobCardOrderModel: OrderModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the back button and touches outside the sheet dismiss it.
        isCancelable = true
    }

    override fun fragmentLayout(): Int = R.layout.order_menu_bottom_sheet

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Captured before setObserver and the listeners so that later callbacks can rely on the
        // lateinit field.
        hostActivity = requireActivity()
        // The call-verification observer is attached once here, before any click can trigger
        // hitVerifyCallLiveData.
        setObserver()
        if (arguments != null) {
            jobCardOrderModel = arguments?.getParcelable<OrderModel>("order_model")

            jobCardOrderModel?.let { jobCardOrder ->


//                ┌───────────────────────────────┐
//                │ 1. User Type Menu Visibility  │
//                └───────────────────────────────┘
                val stringSharedPreference = orderViewModel.getStringSharedPreference("user_type")
                // True only when the fleet type parses to 0, the order type is insurance and
                // orderOf is not "Cyvirel" in any letter case; a null order type counts as
                // insurance here. For example, fleetType "0", orderType null and orderOf "dealer"
                // give true, and the block below then leaves the four items at their layout
                // visibility.
                val isFleetFancyB2BB2C = jobCardOrder.fleetlList?.fleetType?.toInt() == 0 && (jobCardOrder.orderType ?: AppENUM.OrderTypeENUM.INSURANCE) == AppENUM.OrderTypeENUM.INSURANCE && !jobCardOrder.orderOf.equals("Cyvirel", true)
                if (!isFleetFancyB2BB2C && stringSharedPreference != AppENUM.UserTypeENUM.GARAGE_OPERATION) {
                    if (stringSharedPreference.equals(AppENUM.UserTypeENUM.GARAGE_OPERATION, true)) {
                        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadbill).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadestimate).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.menu_calluser).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.menu_callgarage).visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadbill).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadestimate).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.menu_calluser).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.menu_callgarage).visibility = View.VISIBLE
                    }
                }
//                ┌─────────────────────────────┐
//                │ 2. Fleet-Specific Handling  │
//                └─────────────────────────────┘

                val fleetId = jobCardOrderModel?.fleetId
                // Because && binds tighter than ||, fleet type "0" is required only together with
                // fleet id 73. Each of the other listed ids matches whatever its fleet type.
                // validForDownload repeats the same id list, so the two lists must change
                // together.
                if (jobCardOrder.fleetlList?.fleetType.equals("0", true) && fleetId == "73" || fleetId == "74" || fleetId == "94" || fleetId == "96" || fleetId == "97" || fleetId == "98" || fleetId == "298" || fleetId == "299" || fleetId == "300" || fleetId == "301" || fleetId == "302" || fleetId == "303") {

                    // These fleets get only the generic bill and estimate, and the job card item
                    // is hidden. The order type is not checked on this branch.
                    retailAndB2B()
                    requireView().findViewById<AppCompatTextView>(R.id.menu_downloadjobcard).visibility = View.GONE
                } else {

//                ┌─────────────────────────────┐
//                │ 3. Order Type Handling      │
//                └─────────────────────────────┘
                    when (jobCardOrder.orderType) {


                        // For order type 103, the customer and surveyor documents replace the
                        // generic and CyviRel ones.
                        AppENUM.OrderTypeENUM.INSURANCE -> {
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcustomerbill).visibility = View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcustomerestimate).visibility = View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadsurveyorestimate).visibility = View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadsuryeyorbill).visibility = View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcreditnotebill).visibility = View.GONE


                            // The when below compares the nullable order type directly, so a null
                            // order type goes to the else branch, unlike the default used in
                            // isFleetFancyB2BB2C.
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadestimate).visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadbill).visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadgomechanicestimate).visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadbill).visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.menu_downloadgomechanicbill).visibility = View.GONE


                        }

                        else -> {
                            // Every other order type, including null, gets only the generic bill
                            // and estimate items.
                            retailAndB2B()
                        }
                    }
                }
//                ┌─────────────────────────────┐
//                │ 4. Set Click Listeners      │
//                └─────────────────────────────┘
                setSafeClickListeners()
            }
        }
    }


    //# ============================================================================ #
//#                                   UTILS                                      #
//# ============================================================================ #
    private fun retailAndB2B() {
        // Hides every customer, surveyor, CyviRel and credit note item and leaves only the
        // generic bill and estimate.
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadgomechanicestimate).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcustomerestimate).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadsurveyorestimate).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadgomechanicbill).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcustomerbill).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadsuryeyorbill).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcreditnotebill).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadbill).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadestimate).visibility = View.VISIBLE
    }

    /**
     * Attaches this fragment to all twelve menu items whatever their visibility; a hidden item
     * simply cannot be tapped. This runs only when an order model was found in the arguments.
     */
    private fun setSafeClickListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.menu_calluser).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_callgarage).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadjobcard).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadestimate).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcustomerestimate).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadsurveyorestimate).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadgomechanicestimate).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadbill).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadsuryeyorbill).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcustomerbill).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadgomechanicbill).setOnClickListener(this@OrderDetailMenuFragment)
        requireView().findViewById<AppCompatTextView>(R.id.menu_downloadcreditnotebill).setOnClickListener(this@OrderDetailMenuFragment)

    }

    //# ============================================================================ #
//#                                   OBSERVERS                                  #
//# ============================================================================ #
    private fun setObserver() {
        // Each verifyCall result hides the loader and starts the direct call. The Success and
        // Failure branches add nothing, so the call is placed after a failed verification too.
        orderViewModel.verifyCall().observe(
            this, EventObserver {
                hideProgressBar()
                openCallIntent()
                when (it) {
                    is ResultState.Success -> {
                    }

                    is ResultState.Failure -> {
                    }
                }
            })
    }


    //# ============================================================================ #
//#                                   INTENT_HANDLER                             #
//# ============================================================================ #
    private fun openCallIntent() {
        try {
            // ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
            // permission. A SecurityException from a missing grant is caught below and shows the
            // call error toast.
            val intent = Intent(Intent.ACTION_CALL)
            // The number is the mobile_code string resource followed by the order user's mobile.
            // For example, a code "+1" and a mobile "5550100" give "tel:+15550100".
            intent.data = Uri.parse("tel:" + getString(R.string.mobile_code) + jobCardOrderModel?.user?.mobile)
            startActivity(intent)
        } catch (e: Exception) {
            CommonUtils.showToast(activity, getString(R.string.text_error_call_text))
        }
    }

    /**
     * Dispatches by view id. The customer call goes through server verification first, while the
     * garage call opens the dialer directly.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.menu_calluser -> {
                showProgressBar()
                // The executive's own number, stored under "user_mobile", is sent along with the
                // customer's number. The call itself starts from the verifyCall observer set up in
                // setObserver.
                val dialerNumber = orderViewModel.sharedPreference.getString(requireContext(), "user_mobile")
                val hashMap = HashMap<String, Any?>()
                hashMap["customer_number"] = jobCardOrderModel?.user?.mobile
                hashMap["dialer_no"] = dialerNumber;
                orderViewModel.hitVerifyCallLiveData(hashMap)
            }

            R.id.menu_callgarage -> {
                //call Intent Here

                val garage = jobCardOrderModel?.garage ?: return
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed. A failure here shows no message.
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse("tel:" + garage.garageContact)
                    startActivity(callIntent)
                } catch (e: Exception) {

                }
            }

            R.id.menu_downloadbill -> {
                // Only an isBillGenerated value of exactly 1 allows the bill download. Any other
                // value, including null, shows the text_bill_download toast instead.
                val isBillGenerated = jobCardOrderModel?.isBillGenerated == 1
                if (isBillGenerated) {
                    // The codes passed to download are 2 for the bill, 3 for the estimate and 4
                    // for the job card.
                    download(2)

                } else {
                    CommonUtils.showToast(
                        requireContext(), getString(R.string.text_bill_download), true
                    )
                }
            }

            R.id.menu_downloadjobcard -> {

                download(4)
            }

            R.id.menu_downloadestimate -> {

                download(3)

            }


            R.id.menu_downloadcustomerestimate -> {

                // Flag 1 asks for the estimate and 0 for the bill. A null order id is sent as an
                // empty string.
                downloadCustomerEstimateORBill(jobCardOrderModel?.orderId ?: "", 1

                )

            }


            R.id.menu_downloadsurveyorestimate -> {

                // Uses the same flag meaning as the customer copy, 1 for the estimate and 0 for
                // the bill, but through the surveyor request.
                downloadSurveyorEstimateORBill(jobCardOrderModel?.orderId ?: "", 1
                )


            }

            R.id.menu_downloadcustomerbill -> {

                downloadCustomerEstimateORBill(jobCardOrderModel?.orderId ?: "", 0
                )

            }

            R.id.menu_downloadsuryeyorbill -> {
                downloadSurveyorEstimateORBill(jobCardOrderModel?.orderId ?: "", 0
                )
            }

            R.id.menu_downloadcreditnotebill -> {
                downloadCreditNote(jobCardOrderModel?.orderId ?: "")
            }
        }
    }

//    ┌─────────────────────────────┐
//    │ 5. Download Credit note PDF │
//    └─────────────────────────────┘

    private fun downloadCreditNote(orderId: String) {
        // A visible loader means a download is already running, so the tap only shows the
        // please-wait toast. The loader's visibility is the one busy flag that every download path
        // shares.
        if (requireView().findViewById<ProgressBar>(R.id.materialLoader).visibility == View.VISIBLE) {
            CommonUtils.showToast(requireContext(), requireContext().getString(R.string.text_please_wait))
        } else {
            showProgressBar()
            val map = HashMap<String, Any>()
            map["order_id"] = orderId
            map["is_pdf"] = 1
            // The observer is registered with this fragment as lifecycle owner, and only then is
            // the request sent below.
            orderViewModel.downloadCreditNoteLiveDataStatus().observe(this, EventObserver {
                when (it) {
                    is ResultState.Success -> {
                        hideProgressBar()
                        // bytes is true only when the payload is a ResponseBody that was written
                        // and handed to openPdf. A null payload or any other type gives false and
                        // the generic error toast.
                        val bytes: Boolean = it.data?.let {
                            if (it is ResponseBody) {
                                val directory = File(requireContext().filesDir, "credit_note")
                                if (!directory.exists()) directory.mkdirs()
                                // The file name is fixed, so each credit note replaces the
                                // previous file rather than adding a new one.
                                val pdf = File(directory, "credit_note" + ".pdf")
                                if (pdf.exists()) pdf.delete()
                                // writeDataOnFIle closes both the body stream and the file stream
                                // when it finishes.
                                writeDataOnFIle(it, it.byteStream(), FileOutputStream(pdf))
                                openPdf(pdf);
                                true
                            } else false
                        } ?: false
                        if (!bytes) CommonUtils.showToast(activity, "Sorry, some error occurred!")
                        // The sheet closes and the order detail page is asked to refresh even when
                        // no file could be produced.
                        this@OrderDetailMenuFragment.dismiss()
                        EventBus.getDefault().post(BaseEventBusModel(getString(R.string.update_order_detail_page)))

                    }

                    is ResultState.Failure -> {
                        // On failure the sheet stays open and shows the server's error message.
                        hideLoader();
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            })
            orderViewModel.downloadCreditNoteBill(map)
        }
    }
//    ┌─────────────────────────────────────────────┐
//    │ 5. Download Customer Bill Or Estimate PDF   │
//    └─────────────────────────────────────────────┘

    private fun downloadCustomerEstimateORBill(orderId: String, estimateORBillFlag: Int) {
        if (requireView().findViewById<ProgressBar>(R.id.materialLoader).visibility == View.VISIBLE) {
            CommonUtils.showToast(requireContext(), requireContext().getString(R.string.text_please_wait))
        } else {
            showProgressBar()
            val map = HashMap<String, Any>()
            map["order_id"] = orderId
            // estimate_flag 1 requests the estimate and 0 the bill. The same value picks the
            // folder and the file prefix below.
            map["estimate_flag"] = estimateORBillFlag
            map["is_pdf"] = 1
            // Observes downloadBillStatus, the same LiveData the generic bill path in downloadBill
            // uses.
            orderViewModel.downloadBillStatus().observe(this, EventObserver {
                when (it) {
                    is ResultState.Success -> {
                        hideProgressBar()
                        val bytes: Boolean = it.data?.let {
                            if (it is ResponseBody) {
                                val directory: File
                                val pdf: File
                                if (estimateORBillFlag == 1) {

                                    directory = File(requireContext().filesDir, "estimate")
                                    // For brand "Honda", model "City" and registration "ABC123",
                                    // the file is
                                    // estimate/customer_estimate_Honda_City_ABC123.pdf. A null
                                    // part is printed as the text null by the string template.
                                    pdf = File(directory, "customer_estimate_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}" + "_" + "${jobCardOrderModel?.car?.carTbl?.model?.name}" + "_" + "${jobCardOrderModel?.car?.registrationNo}" + ".pdf")

                                } else {
                                    // Bills go to the bills folder, which the generic Bill_ files
                                    // also use; the customer_bill_ prefix keeps the names apart.
                                    directory = File(hostActivity.filesDir, "bills")
                                    pdf = File(directory, "customer_bill_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}" + "_" + "${jobCardOrderModel?.car?.carTbl?.model?.name}" + "_" + "${jobCardOrderModel?.car?.registrationNo}" + ".pdf")
                                }
                                // The folder is created only after the branch has chosen it. An
                                // old file with the same name is deleted so the write starts from
                                // an empty file.
                                if (!directory.exists()) directory.mkdirs()
                                if (pdf.exists()) pdf.delete()
                                writeDataOnFIle(it, it.byteStream(), FileOutputStream(pdf))
                                openPdf(pdf)
                                true
                            } else false
                        } ?: false
                        if (!bytes) CommonUtils.showToast(activity, "Sorry, some error occurred!")
                        this@OrderDetailMenuFragment.dismiss()
                        EventBus.getDefault().post(BaseEventBusModel(getString(R.string.update_order_detail_page)))

                    }

                    is ResultState.Failure -> {
                        hideLoader();
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            })
            orderViewModel.downloadBill(map)
        }
    }


//    ┌─────────────────────────────────────────────┐
//    │ 5. Download Surveyor Bill Or Estimate PDF   │
//    └─────────────────────────────────────────────┘


    private fun downloadSurveyorEstimateORBill(orderId: String, estimateORBillFlag: Int) {
        if (requireView().findViewById<ProgressBar>(R.id.materialLoader).visibility == View.VISIBLE) {
            CommonUtils.showToast(requireContext(), requireContext().getString(R.string.text_please_wait))
        } else {
            showProgressBar()
            val map = HashMap<String, Any>()
            map["order_id"] = orderId
            map["estimate_flag"] = estimateORBillFlag
            map["is_pdf"] = 1
            // Follows the same flow as the customer copy, but observes its own surveyor LiveData
            // and writes files with a surveyor_ prefix into the same estimate and bills folders.
            orderViewModel.downloadSurveyorBillLiveDataStatus().observe(this, EventObserver {
                when (it) {
                    is ResultState.Success -> {
                        hideProgressBar()
                        val bytes: Boolean = it.data?.let {
                            if (it is ResponseBody) {
                                val directory: File
                                val pdf: File
                                if (estimateORBillFlag == 1) {

                                    directory = File(requireContext().filesDir, "estimate")
                                    pdf = File(directory, "surveyor_estimate_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}" + "_" + "${jobCardOrderModel?.car?.carTbl?.model?.name}" + "_" + "${jobCardOrderModel?.car?.registrationNo}" + ".pdf")

                                } else {
                                    directory = File(requireContext().filesDir, "bills")
                                    pdf = File(directory, "surveyor_bill_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}" + "_" + "${jobCardOrderModel?.car?.carTbl?.model?.name}" + "_" + "${jobCardOrderModel?.car?.registrationNo}" + ".pdf")
                                }
                                if (!directory.exists()) directory.mkdirs()
                                if (pdf.exists()) pdf.delete()
                                writeDataOnFIle(it, it.byteStream(), FileOutputStream(pdf))
                                openPdf(pdf);
                                true
                            } else false
                        } ?: false
                        if (!bytes) CommonUtils.showToast(activity, "Sorry, some error occurred!")
                        this@OrderDetailMenuFragment.dismiss()
                        EventBus.getDefault().post(BaseEventBusModel(getString(R.string.update_order_detail_page)))

                    }

                    is ResultState.Failure -> {
                        hideLoader();
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            })
            orderViewModel.downloadSurveyorBill(map)
        }
    }


    //    ┌─────────────────────────────┐
//    │ 5. Download Bill  Or Estimate  PDF │
//    └─────────────────────────────┘

    private fun download(value: Int) {
        // The busy check runs before the code switch, so job card requests are also refused while
        // a download runs.
        if (requireView().findViewById<ProgressBar>(R.id.materialLoader).visibility == View.VISIBLE) {
            CommonUtils.showToast(requireContext(), requireContext().getString(R.string.text_please_wait))
        } else {
            // Nothing happens when the order model is null or the code is not 2, 3 or 4.
            jobCardOrderModel?.let {
                when (value) {
                    2 -> {
                        // The bill needs remarks and a filled health card first. The loader is
                        // shown only after validation passes, so a refused tap leaves no spinner
                        // behind.
                        if (validForDownload()) {
                            showProgressBar()
                            downloadBill(it.orderId ?: "")
                        }
                    }

                    3 -> {
                        showProgressBar()
                        downloadEstimatePDF(it.orderId ?: "")
                    }

                    4 -> {
                        // The job card is downloaded by the host activity, so this works only when
                        // the sheet is shown from OrderWrapperActivity. The sheet is dismissed
                        // first, and a null order id then does nothing more.
                        if (activity is OrderWrapperActivity) {
                            dismiss()
                            it.orderId?.let { orderId ->
                                (activity as OrderWrapperActivity).downloadJobCard(orderId)
                            }
                        }
                    }
                }
            }
        }
    }

    //# ============================================================================ #
//#                                   PROGRESS_BAR                               #
//# ============================================================================ #
    private fun showProgressBar() {
        // Besides showing progress, this visibility is what the download guards read to refuse
        // overlapping requests.
        requireView().findViewById<ProgressBar>(R.id.materialLoader).visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        // Clearing the loader lets the download guards accept the next tap.
        requireView().findViewById<ProgressBar>(R.id.materialLoader).visibility = View.GONE
    }

    //# ============================================================================ #
//#                                   VALID_FOR_DOWNLOAD                         #
//# ============================================================================ #
    private fun validForDownload(): Boolean {
        val fleetId = jobCardOrderModel?.fleetId
        // A null or empty remark blocks the bill before any health card check.
        if (jobCardOrderModel?.remark.isNullOrEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.please_add_remarks))
            return false
        }
        // The health card is required only when no exemption holds: a miles-only order,
        // health_card_display other than "1", a filled health card (isHealthCard 1), an
        // accessories or insurance order, fleet 73 with fleet type "0", or one of the other listed
        // fleet ids. For example, display "1", isHealthCard 0, a non-exempt order type and fleet
        // "10" fail and show the fill-health-card toast.
        if (
        !(jobCardOrderModel?.is_only_miles == true ||
                jobCardOrderModel?.health_card_display != "1" ||
                jobCardOrderModel?.isHealthCard == 1 ||
                jobCardOrderModel?.orderType == AppENUM.ACCESSORIES_TYPE ||
                jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE ||
                (jobCardOrderModel?.fleetlList?.fleetType.equals("0", true) && fleetId == "73") ||
                (fleetId == "74" || fleetId == "94" || fleetId == "96" || fleetId == "97" || fleetId == "98" || fleetId == "298" || fleetId == "299" || fleetId == "300" || fleetId == "301" || fleetId == "302" || fleetId == "303"))
        ) {
            CommonUtils.showToast(activity, getString(R.string.please_fill_health_card))
            return false
        }

        return true
    }
    //# ============================================================================ #
//#                                   BILL_DOWNLOAD                              #
//# ============================================================================ #

    private fun downloadBill(orderId: String) {
        // estimate_flag 0 asks for the bill and is_pdf 1 for a PDF body. The caller has already
        // shown the loader.
        val map = HashMap<String, Any>()
        map["order_id"] = orderId
        map["estimate_flag"] = 0
        map["is_pdf"] = 1
        orderViewModel.downloadBillStatus().observe(this, EventObserver {
            // The loader is hidden before branching, so both Success and Failure clear the busy
            // flag.
            hideProgressBar()
            when (it) {
                is ResultState.Success -> {
                    val bytes: Boolean = it.data?.let {
                        if (it is ResponseBody) {
                            val directory = File(hostActivity.filesDir, "bills")
                            if (!directory.exists()) directory.mkdirs()
                            // The file is named Bill_<brand>_<model>_<registration>.pdf in the
                            // bills folder, so a later download for the same car overwrites the
                            // earlier copy.
                            val pdf = File(directory, "Bill_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}" + "_" + "${jobCardOrderModel?.car?.carTbl?.model?.name}" + "_" + "${jobCardOrderModel?.car?.registrationNo}" + ".pdf")
                            if (pdf.exists()) pdf.delete()
                            writeDataOnFIle(it, it.byteStream(), FileOutputStream(pdf))
                            openPdf(pdf)
                            true
                        } else false
                    } ?: false
                    if (!bytes) CommonUtils.showToast(activity, "Sorry, some error occurred!")
                    this@OrderDetailMenuFragment.dismiss()
                    EventBus.getDefault().post(BaseEventBusModel(getString(R.string.update_order_detail_page)))

                }

                is ResultState.Failure -> {
                    // Failure shows the message and leaves the sheet open for another try.
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }

        })
        orderViewModel.downloadBill(map)
    }

    //# ============================================================================ #
//#                                   ESTIMATE_PDF_DOWNLOAD                      #
//# ============================================================================ #

    private fun downloadEstimatePDF(orderId: String) {
        val map = HashMap<String, Any>()
        map["order_id"] = orderId
        map["hstOrderActId"] = 0
        // The result arrives on downloadEstimateStatus, which the getBillPdf request below feeds.
        orderViewModel.downloadEstimateStatus().observe(this, EventObserver {
            hideProgressBar()
            when (it) {
                is ResultState.Success -> {
                    val bytes: Boolean = it.data?.let {
                        if (it is ResponseBody) {
                            hideLoader()
                            // Uses an estimates folder, separate from the estimate folder that
                            // holds customer and surveyor estimates.
                            val directory = File(hostActivity.filesDir, "estimates")
                            if (!directory.exists()) directory.mkdirs()
                            val pdf = File(directory, "Estimate_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}" + "_" + "${jobCardOrderModel?.car?.carTbl?.model?.name}" + "_" + "${jobCardOrderModel?.car?.registrationNo}" + ".pdf")
                            if (pdf.exists()) pdf.delete()
                            writeDataOnFIle(it, it.byteStream(), FileOutputStream(pdf))
                            openPdf(pdf)
                            true
                        } else false
                    } ?: false
                    if (!bytes) CommonUtils.showToast(activity, "Sorry, some error occurred!")
                    this@OrderDetailMenuFragment.dismiss()
                    EventBus.getDefault().post(BaseEventBusModel(getString(R.string.update_order_detail_page)))

                }

                is ResultState.Failure -> {
                    hideLoader();
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        orderViewModel.getBillPdf(orderId)
    }

    private fun writeDataOnFIle(
        data: ResponseBody,
        inputStream: InputStream,
        outPutStream: FileOutputStream
    ) {
        try {
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream. Only the
            // count actually read is written, so the last partial chunk adds no stale bytes; for
            // example, a 10000-byte body is written as 4096, 4096 and 1808 bytes.
            val fileReader = ByteArray(4096)
            while (true) {
                val read = inputStream.read(fileReader)
                if (read == -1) {
                    break
                }
                outPutStream.write(fileReader, 0, read);

            }
            outPutStream.flush()
        } catch (error: Exception) {
            // A failed copy only shows a toast; nothing is returned to the caller.
            CommonUtils.showToast(activity, "Sorry, some error occurred!")
        } finally {
            // Each close has its own try, so a failing close of the input still lets the file
            // stream close.
            try {
                inputStream.close()
            } catch (error: Exception) {
            }
            try {
                outPutStream.close()
            } catch (error: Exception) {
            }
        }

    }

    private fun openPdf(pdfFile: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie under a path that provider exposes; otherwise getUriForFile throws
            // IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                requireActivity(), "cyvirel.executive.provider", pdfFile
            )
            intent.setDataAndType(uri, "application/pdf")
            // Lets the viewer app read the private file through the content URI for this intent
            // only.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (error: java.lang.Exception) {
            // Any failure, such as no app that can view PDFs, shows the exception message as a
            // toast on the UI thread.
            hostActivity.runOnUiThread {
                CommonUtils.showToast(hostActivity, error.message.toString())
            }
        }
    }
}
