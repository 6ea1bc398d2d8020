/*
 * Shows and saves a vehicle health card for one order. It loads the list of services from the view
 * model, lets the user edit it in a RecyclerView, checks the entries, and posts the whole list
 * back as JSON. It can also download a generated bill as a PDF. Results come back through LiveData
 * observers, which update the list, the shared OrderModel and the host OrderWrapperActivity.
 * Swiping a row opens a sub-screen with the list, and that screen sends its changes back through
 * an EventBus event.
 */
package cyvirel.executive.fragments.views.orders

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.HealthCardAdapter
import cyvirel.executive.fragments.viewmodel.HealthCardViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.HealthCardImageSelectEvent
import cyvirel.executive.models.orders.HealthCardParent
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import cyvirel.executive.utils.RecyclerItemTouchHelper
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the click and swipe listener for its own adapter. It sends edits to the host activity
 * only when that activity is an OrderWrapperActivity.
 */
class HealthCardFragment : BaseFragment(), RecyclerItemClickListener, RecyclerItemTouchHelper.RecyclerItemSwipeTouchHelperListener {
    /**
     * Read from the "order_model" argument. Every request and status update reads from or writes
     * to this object, so when it is null most of those steps silently do nothing.
     */
    private var orderModel: OrderModel? = null
    private val viewModel by viewModel<HealthCardViewModel>()
    private lateinit var adapter: HealthCardAdapter

    /**
     * The list the adapter was built with. It is filled in place by the fetch observer, so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private var dataList = ArrayList<HealthCardParent>()
    /**
     * A snapshot taken from the adapter when saving. The dialog's OK path posts this same list.
     */
    private var apiDataList = ArrayList<HealthCardParent>()
    /**
     * Set in postHealthCardApiCall and read later by the update observer, so the two must run in
     * that order. It is reset to false after each successful update.
     */
    private var isAllGreen: Boolean = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The lambda only assigns, so it returns Unit. The elvis pops the back stack only when
        // there are no arguments, and setup below still runs in that case.
        arguments?.let {
            orderModel =
                it.getParcelable("order_model")
        } ?: activity?.supportFragmentManager?.popBackStack()

        adapter = HealthCardAdapter(dataList, this, this)
        requireView().findViewById<RecyclerView>(R.id.rvServicesHF).also {
            it.adapter = adapter
        }
        // Adapter rows start collapsed.
        adapter.setExpanded(false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including when coming back from the swipe sub-screen.
        getHealthCardAPICall()
    }

    private fun getHealthCardAPICall() {
        // Fetches only while the list is empty. Local edits made after the first load are not
        // overwritten when the screen resumes.
        if (dataList.isEmpty()) {
            setObserver()
            requireView().findViewById<ProgressBar>(R.id.pbHealthCard).visibility = View.VISIBLE
            viewModel.getHealthCardDetail(orderId = orderModel?.orderId)
        } else {
            requireView().findViewById<ProgressBar>(R.id.pbHealthCard).visibility = View.GONE
        }
    }

    private fun setObserver() {
        // Posts to the view model are wrapped in EventObserver, which is shown here in both
        // observers.
        viewModel.getHealthCardLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbHealthCard).visibility = View.GONE
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        // If the data is null or is not an ArrayList, the inner let gives null and
                        // the elvis below shows the no-data toast.
                        val data = it as? ArrayList<HealthCardParent>
                        data?.let {
                            dataList.clear()
                            dataList.addAll(data)
                            adapter.notifyDataSetChanged()
                        }
                    } ?: CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.no_data_found)
                    )
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.no_data_found)
                    )
                    // Error code 105 opens the session dialog. The same check is repeated in each
                    // failure branch.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

        viewModel.updateHealthCardLiveData().observe(this, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    // Marks the health card as done on the order and on the host, and turns
                    // refresh back on.
                    if (activity is OrderWrapperActivity) {
                        orderModel?.isHealthCard = 1
                        val activity = (activity as OrderWrapperActivity)
                        activity.markHealthCardComplete(1)
                        activity.setRefreshEnable(true)
                    }
                    adapter.notifyDataSetChanged()
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.health_card_updated_successfully)
                    )

                    // Uses the value computed just before the request was sent. For example, four
                    // rows with all isGreen "1" send all_green 1 here.
                    if (isAllGreen) {
                        orderModel?.allHealthCardGreen = 1
                        (activity as? OrderWrapperActivity)?.allHealthCardGreen(1)
                    } else {
                        orderModel?.allHealthCardGreen = 0
                        (activity as? OrderWrapperActivity)?.allHealthCardGreen(0)
                    }
                    isAllGreen = false
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(requireContext(), it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
    }

    /**
     * Checks for a remark and makes sure no progress dialog is already showing, so only one
     * download runs at a time.
     */
    private fun generateBill() {
        if (validForDownload(1)) {
            if (!isCircularProgressDialogShow()) {
                showCircularProgressDialog(getString(R.string.text_downloading))
                orderModel?.orderId?.let { downloadBill(it) }
            } else
                CommonUtils.showToast(
                    requireContext(),
                    requireContext().getString(R.string.text_please_wait)
                )
        }
    }

    private fun downloadBill(orderId: String) {
        // Only for orders whose orderOf is "Cyvirel", ignoring case, a remark is needed here. A
        // null orderOf skips this check.
        if (orderModel?.orderOf.equals("Cyvirel", ignoreCase = true)) {
            if (orderModel?.remark.isNullOrEmpty()) {
                CommonUtils.showToast(activity, resources.getString(R.string.please_add_remark))
                return
            }
        }
        // Request flags for a bill PDF: a generated bill, not an estimate.
        val map: HashMap<String, Any> = hashMapOf()
        map["order_id"] = orderId
        map["estimate_flag"] = 0
        map["is_pdf"] = 1
        map["generate_bill"] = 1
        // A new observer is registered on each call, before the request starts.
        viewModel.downloadBillStatus().observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    (it.data as? ResponseBody)?.let { response ->
                        (activity as OrderWrapperActivity).setRefreshEnable(true)
                        // Insurance orders keep their bill flags as they are. Other orders are
                        // marked as generated and not sent.
                        if (orderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                            orderModel?.billSend = 0
                            orderModel?.isBillGenerated = 1
                            (activity as OrderWrapperActivity).isBillGenerated(1)
                            if (activity is OrderWrapperActivity) {
                                // Orders with status 90 keep their status and invoice date. Others
                                // are set to status 50 and given a date.
                                if (orderModel?.statusId != 90) {
                                    (activity as OrderWrapperActivity).setStatus(50)
                                    val invoiceDate = setInvoiceDate()
                                    orderModel?.generated_at = invoiceDate
                                    (activity as OrderWrapperActivity).setInvoiceDate(
                                        invoiceDate
                                    )
                                }
                            }
                        }
                        // Bills are saved under the app's private files directory, in "bills".
                        val rootPath = File(requireContext().filesDir, "bills")
                        if (!rootPath.exists()) {
                            rootPath.mkdirs()
                        }
                        // Named from brand, model and registration. A null part shows up in the
                        // string template as "null".
                        val localFile =
                            File(
                                rootPath,
                                "Bill_${orderModel?.car?.carTbl?.brand?.name}_${orderModel?.car?.carTbl?.model?.name}_${orderModel?.car?.registrationNo}" + ".pdf"
                            )
                        // Removes any earlier file with the same name first, so the new download
                        // replaces it.
                        if (localFile.exists()) {
                            localFile.delete()
                        }
                        val inputStream: InputStream = response.byteStream()
                        val outputStream = FileOutputStream(localFile)
                        writeDataOnFIle(response, inputStream, outputStream)
                        openPdf(localFile)
                    } ?: CommonUtils.showToast(activity, "Sorry, some error occurred!")
                    // Posted after any success, even when the body was not a ResponseBody.
                    EventBus.getDefault()
                        .post(BaseEventBusModel(getString(R.string.update_order_detail_page)))
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        viewModel.downloadBill(map)
    }

    /**
     * Keeps an existing generated_at. Otherwise it stamps the current time as "yyyy-MM-dd
     * HH:mm:ss" in the default locale and stores it on the order.
     */
    private fun setInvoiceDate(): String? {
        if (orderModel?.generated_at.isNullOrBlank()) {
            val currentDateTime = Calendar.getInstance().time
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = simpleDateFormat.format(currentDateTime)
            orderModel?.generated_at = date
            return date
        } else
            return orderModel?.generated_at
    }

    private fun validForDownload(isFrom: Int): Boolean {
        // A null remark and an empty remark are treated the same.
        if (orderModel?.remark.isNullOrEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.please_add_remarks))
            return false
        }
        return true
    }

    /**
     * Returns at once if the fragment is not attached. If the adapter was never built, it falls
     * back to the last snapshot.
     */
    fun saveHealthCard() {
        if (!isAdded) return
        if (::adapter.isInitialized) {
            apiDataList = adapter.getCurrentAllItem()
        }
        var subService = ""
        var hasUnmarked = false
        var hasUpdatedByFm = false
        val size = apiDataList.size
        // Collapses only the first expanded row it finds.
        for (i in 0 until size) {
            val item = apiDataList[i]
            if (item.isExpanded) {
                item.isExpanded = false
                break
            }

        }
        val itr: MutableIterator<HealthCardParent> = apiDataList.iterator()
        while (itr.hasNext()) {
            val item = itr.next()

            // For a yellow or red service, the qna list is scanned in order. The service is
            // flagged only when the scan reaches the last entry and that entry has status other
            // than 2 and both goMech fields are empty. An earlier status of 2 ends the scan
            // without a flag. For example, statuses [1,1,1] with an empty last entry flag the
            // service, while [1,2,1] do not.
            if (item.isYellow.equals("1") || item.isRed.equals("1")) {
                val list = item.qna
                val itm = list?.size ?: 0
                for (i1 in 0 until itm) {
                    if (list?.get(i1)?.status != 2 && i1 == (
                                list?.size
                                    ?: 0) - 1 && list?.get(i1)?.goMechRecommends == ""
                        && list?.get(i1)?.goMechReport == ""
                    ) {
                        hasUpdatedByFm = true
                        // Later flagged services overwrite this, so the toast names the last
                        // flagged service in list order.
                        subService = item.service.toString()
                        break
                    }
                    if (list?.get(i1)?.status == 2
                    ) {
                        break
                    }
                    // A filled-in "7_2" entry ends this service's check without flagging it; a flag
                    // set by an earlier service stays
                    if (list?.get(i1)?.id == "7_2") {
                        if (list?.get(i1)?.goMechRecommends == "" && list?.get(i1)?.goMechReport == "") {
                            continue
                        }
                        break
                    }
                }
            } else if (!(item.isYellow.equals("1") || item.isRed.equals("1") || item.isGreen.equals(
                    "1"
                ))
            ) {
                // A row with none of isYellow, isRed or isGreen set to "1" counts as unmarked.
                // Yellow or red rows never reach this branch.
                hasUnmarked = true
            }
        }

        // Order of checks: a flagged service shows a toast and blocks saving. Otherwise, unmarked
        // rows ask for confirmation. Otherwise, the list is posted straight away.
        if (hasUpdatedByFm) {
            CommonUtils.showToast(
                requireContext(),
                getString(R.string.select_defect_services) + " $subService " + getString(R.string.sub_services)
            )
        } else if (hasUnmarked && !hasUpdatedByFm) {
            showAlertDialogue()
        } else {
            if (!hasUpdatedByFm)
                postHealthCardApiCall(apiDataList)

        }
    }

    /**
     * Set by the dialog's OK button. Nothing shown sets it back to false, so later posts also turn
     * unmarked rows green.
     */
    private var dialogClickFlag = false
    private fun postHealthCardApiCall(
        apiDataList: ArrayList<HealthCardParent>
    ) {
        if (dialogClickFlag) {
            // After confirmation, each unmarked row is sent as green, and the other two flags are
            // set to "0".
            for (items in apiDataList) {
                if (!(items.isYellow.equals("1") || items.isRed.equals("1") || items.isGreen.equals(
                        "1"
                    ))
                ) {
                    items.isGreen = "1"
                    items.isRed = "0"
                    items.isYellow = "0"
                }
            }
        }
        // Sets the flag to true for each green row and stops with false at the first row that is
        // not green. For example, [green, red] ends false. An empty list leaves the previous
        // value.
        for (items in apiDataList) {
            if (!items.isGreen.equals("1")) {
                isAllGreen = false
                break
            }
            isAllGreen = true
        }
        val map: HashMap<String, Any> = HashMap()
        // The order id here comes from the "order_id" argument, not from orderModel.
        map["order_id"] = arguments?.get("order_id").toString()
        val gson = Gson()
        // The whole list goes up as one JSON string, including the collapse and colour changes
        // made above.
        val json = gson.toJson(apiDataList)
        map["health_card_json"] = json
        map["all_green"] = if (isAllGreen) 1 else 0
        showCircularProgressDialog(getString(R.string.text_loading))
        viewModel.updateHealthCard(map)
    }

    private fun showAlertDialogue() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(getString(R.string.warning))
        builder.setMessage(getString(R.string.health_card_serive_dialogue_msg))
        val dialogClickListener =
            DialogInterface.OnClickListener { _, which ->
                if (which == -1) {
                    dialogClickFlag = true
                    postHealthCardApiCall(apiDataList)
                }
            }
        builder.setPositiveButton(getString(R.string.o_k), dialogClickListener)
        builder.setNeutralButton((getString(R.string.cancel)), dialogClickListener)
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_health_card
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is HealthCardImageSelectEvent -> {
                // Replaces the field with the list returned by the sub-screen and then refreshes
                // the adapter.
                dataList = event.selectedServiceList
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        extra?.let {
            // Only these two extras redraw their row. Other clicks do nothing here.
            if (extra == "OTHERS_TO_BE_ENTERED_MANUALLY_CHECK") {
                adapter.notifyItemChanged(position)
            }
            if (extra == "7_2") {
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int, extra: Any?) {
        if (extra != null) {
            when (extra) {
                // The two named services pass the swiped position as well as the list. Any other
                // service opens the same screen without a position.
                getString(R.string.malfunction_lights_glowing) -> {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("Health_card_model", dataList)
                    bundle.putInt("position", position)
                    FragmentTransactionUtil.addFragmentUtil(
                        activity, FragmentFactory.fragment(
                            "HEALTH_CARD_SUB_SERVICES_IMAGES_FRAGMENT", bundle
                        ), true, R.id.fragmentContainer
                    )
                }

                getString(R.string.dent_scratches_body_pannel) -> {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("Health_card_model", dataList)
                    bundle.putInt("position", position)
                    FragmentTransactionUtil.addFragmentUtil(
                        activity, FragmentFactory.fragment(
                            "HEALTH_CARD_SUB_SERVICES_IMAGES_FRAGMENT", bundle
                        ), true, R.id.fragmentContainer
                    )
                }

                else -> {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("Health_card_model", dataList)
                    FragmentTransactionUtil.addFragmentUtil(
                        activity, FragmentFactory.fragment(
                            "HEALTH_CARD_SUB_SERVICES_IMAGES_FRAGMENT", bundle
                        ), true, R.id.fragmentContainer
                    )
                }
            }
        }
    }
}
