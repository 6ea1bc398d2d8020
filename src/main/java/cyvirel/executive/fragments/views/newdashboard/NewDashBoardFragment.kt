/*
 * Drives the home dashboard. It fetches order-count buckets for a date range and merges up to
 * three asynchronous bucket responses into one recycler list, builds paged cluster metrics into a
 * view pager, shows a banner and a referral block, and opens follow-up screens for pending popups
 * stored in shared preferences. Setup wires the listeners and LiveData observers first, then fires
 * the metrics, dashboard and custom message requests, and the observers render whatever the shared
 * DashboardViewModel posts back. Date presets, a custom range, and CR or cluster selections all
 * feed the same request paths. The selections are kept in fields so each refresh sends them again.
 * Event-bus messages re-run the popup checks and apply selections made in other screens.
 */
package cyvirel.executive.fragments.views.newdashboard

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.DashboardViewModel
import cyvirel.executive.fragments.views.cameraselfie.SelfieFragment
import cyvirel.executive.fragments.views.bottomsheets.ChatEscalationModel
import cyvirel.executive.fragments.views.bottomsheets.ChatModel
import cyvirel.executive.fragments.views.bottomsheets.JsonDataOrderId
import cyvirel.executive.fragments.views.chatesc.ChatEscalation
import cyvirel.executive.fragments.views.delayReason.DelayReasonFragment
import cyvirel.executive.fragments.views.newdashboard.clustermetrics.ClusterViewPagerAdapter
import cyvirel.executive.fragments.views.statusupdate.StatusUpdateFragment
import cyvirel.executive.interfaces.ApplyFilterEventListener
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.ChatEscalationEvent
import cyvirel.executive.models.eventbus.ClusterSelectionHomeDashBoard
import cyvirel.executive.models.eventbus.CrSelectionHomeDashBoard
import cyvirel.executive.models.eventbus.CustomFilter
import cyvirel.executive.models.eventbus.CustomerDataPopupEvent
import cyvirel.executive.models.eventbus.EscalationPopup
import cyvirel.executive.models.eventbus.JobCardUpdate
import cyvirel.executive.models.eventbus.MaskMandatoryPopup
import cyvirel.executive.models.eventbus.PaidUnPaidPopup
import cyvirel.executive.models.home.response.AllBucket
import cyvirel.executive.models.home.response.DashBoardResponseModel
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils.hideKeyboard
import cyvirel.executive.utils.CommonUtils.showToast
import cyvirel.executive.utils.DateUtil
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory.Companion.fragment
import cyvirel.executive.utils.ManagePermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import kotlinx.android.synthetic.main.new_dashboard_fragment.*
import kotlinx.android.synthetic.main.new_dashboard_fragment.view.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as the filter, recycler-click, pull-to-refresh and click listener for its own views, so all
 * those callbacks land on the methods below.
 */
class NewDashBoardFragment : BaseFragment(), ApplyFilterEventListener,
        RecyclerItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Koin's sharedViewModel scopes this to the hosting activity, so other screens that use the
     * same delegate see the same requests and results.
     */
    private val dashboardViewModel: DashboardViewModel by sharedViewModel()
    /**
     * Merged bucket list shown by the recycler. It is passed to the adapter at creation; the
     * bucket observers then clear it, insert into it and call notifyDataSetChanged.
     */
    private lateinit var ordersData: ArrayList<AllBucket>
    private var isCleared = false
    /**
     * Size of ordersData right after the count-list buckets were inserted at the front. The
     * order-status observer inserts its buckets at this index so they follow the count buckets.
     */
    private var totalData = 0
    /**
     * Set when the count-list, escalation and order-status responses arrive. Whichever arrives
     * first in a fetch finds the other two false and clears the old list. initAllData resets all
     * three before a new fetch.
     */
    private var isFirstInserted = false
    private var isSecondInserted = false
    private var isThirdInserted = false
    /**
     * Last custom date range, used to prefill the range picker. It is cleared whenever a preset
     * range is fetched.
     */
    private var customFilterStartDate: String = ""
    private var customFilterEndDate: String = ""
    private lateinit var managePermissions: ManagePermissions
    /**
     * Cached content URI of the saved referral image, so later share taps reuse the file instead
     * of downloading again.
     */
    private var downloadImageUri: Uri? = null
    /**
     * Referral text and image URL taken from the custom message response. Sharing is skipped while
     * the text is empty.
     */
    private var referralText: String? = ""
    private var referralImage: String? = ""
    /**
     * Read from preferences at setup. hitApi compares it with the insurance login type to choose
     * which endpoints to call.
     */
    private var crType: String = ""
    private var userType: String = ""
    /**
     * Current CR and cluster filter selections. Every metrics query is rebuilt from whichever of
     * the two is non-null.
     */
    private var selectedCr: CrData? = null
    private var selectedCluster: CrData? = null
    /**
     * Date range sent with every dashboard request and forwarded to list screens.
     * initViewPagerAdapter seeds it with the last month before the first fetch.
     */
    var startDate = ""
    private var endDate = ""
    /**
     * Both adapters are lateinit. initAdapter and initViewPagerAdapter create them, and both must
     * run before any observer fires.
     */
    private lateinit var dashBoardOrderAdapter: DashboardCountListAdapter
    private lateinit var clusterViewPagerAdapter: ClusterViewPagerAdapter
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * crType is read before getDashboardData because hitApi branches on it. initViewPagerAdapter
     * seeds startDate and endDate before that first request uses them.
     */
    override fun onFragmentViewHolderCreated(
            viewHolder: BaseFragmentViewHolder,
            savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Pull-to-refresh is routed to onRefresh below.
        requireView().swiperefresh?.setOnRefreshListener(this)
        homeDashboardCardView?.setBackgroundResource(R.drawable.clustergradient)
        crType = dashboardViewModel.getStringSharedPreference("cr_type")
        userType = dashboardViewModel.getStringSharedPreference("user_type")
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        // initAdapter must come before initializeObserver, since the bucket observers mutate
        // ordersData and call the lateinit adapter.
        initAdapter()
        initViewPagerAdapter()
        setClickListener()
        initializeObserver()
        setEditTextListeners()
        // Metrics with no CR or cluster filter; the metrics observer builds the view pager pages
        // from the response.
        dashboardViewModel.getMetricsDataDefaultData()
        getDashboardData()
        getCustomMessage()
        showFilterAccordingUserType()
        // Each popup check opens its screen only when its preference holds data. Event-bus
        // messages later re-run the same checks.
        checkCustomerPopup()
        checkJobCardUpdatePop()
        checkPaidUnPaidStatusData()
        checkChatEscalation()
        setEventLog()
    }


    /**
     * Logs an analytics event carrying the hard-coded version name, plus the user id, user type
     * and name read from shared preferences.
     */
    private fun setEventLog() {
        val bundle = Bundle()
        val user_name = dashboardViewModel.getStringSharedPreference("user_name")
        val user_id = dashboardViewModel.getLongSharedPrefrence("id")
        val user_type = dashboardViewModel.getStringSharedPreference("user_type")
        bundle.putString("wf_app_version_id", "1.26.1")
        // The id is read as a Long and sent in string form, since every bundle value here is a
        // string.
        bundle.putString("user_id", user_id.toString())
        bundle.putString("user_type", user_type)
        bundle.putString("name", user_name)


        firebaseAnalytics.logEvent("wf_app_version_id", bundle)
    }

    /**
     * Opens the delay reason screen with the stored JSON when the CUSTOMER_POPUP preference is
     * non-empty. It opens only if the container already holds a fragment that is not a
     * DelayReasonFragment, so the screen does not stack on itself; an empty container means
     * nothing opens. The preference is not cleared here, so the check fires again on every refresh
     * and matching event.
     */
    private fun checkCustomerPopup() {
        val pref = dashboardViewModel.sharedPreference.getString(requireContext(), "CUSTOMER_POPUP")
        if (!pref.isNullOrEmpty()) {
            val currentFragment = this.parentFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment != null && currentFragment !is DelayReasonFragment) {
                val bundle = Bundle()
                bundle.putString(AppENUM.DATA, pref)
                addFragmentUtil(activity, fragment("DELAY_REASON_FRAGMENT", bundle), false)
            }
        }
    }


    /**
     * Same pattern for the JOBCARD_UPDATE preference, with the JOBCARD_UPDATE bundle flag set to
     * true.
     */
    private fun checkJobCardUpdatePop() {
        val pref = dashboardViewModel.sharedPreference.getString(requireContext(), "JOBCARD_UPDATE")
        if (!pref.isNullOrEmpty()) {
            val currentFragment = this.parentFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment != null && (currentFragment !is StatusUpdateFragment)) {
                val bundle = Bundle()
                bundle.putString(AppENUM.DATA, pref)
                bundle.putBoolean("JOBCARD_UPDATE", true)
                addFragmentUtil(activity, fragment("JOBCARD_UPDATE", bundle), false)
            }
        }
    }

    /**
     * Opens the same JOBCARD_UPDATE screen as checkJobCardUpdatePop, but with the
     * PAID_UNPAID_POPUP data and the flag set to false. That flag is the only thing in the bundle
     * that tells the two cases apart. Both checks are blocked while a StatusUpdateFragment is on
     * top.
     */
    private fun checkPaidUnPaidStatusData() {
        val pref = dashboardViewModel.sharedPreference.getString(requireContext(), "PAID_UNPAID_POPUP")
        if (!pref.isNullOrEmpty()) {
            val currentFragment = this.parentFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment != null && (currentFragment !is StatusUpdateFragment)) {
                val bundle = Bundle()
                bundle.putString(AppENUM.DATA, pref)
                bundle.putBoolean("JOBCARD_UPDATE", false)
                addFragmentUtil(activity, fragment("JOBCARD_UPDATE", bundle), false)
            }
        }
    }

    /**
     * Runs on every start, not only on first creation, so returning to the dashboard re-checks the
     * mask preference.
     */
    override fun onStart() {
        super.onStart()
        checkMaskMandatory()
    }

    /**
     * Opens the selfie screen, with no arguments, when MASK_MAND holds data and the top fragment
     * is not already a SelfieFragment.
     */
    private fun checkMaskMandatory() {
        val pref = dashboardViewModel.sharedPreference.getString(requireContext(), "MASK_MAND")
        if (!pref.isNullOrEmpty()) {
            val currentFragment = this.parentFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment != null && (currentFragment !is SelfieFragment)) {
                addFragmentUtil(activity, fragment("SELFIE_FRAGMENT", null), false)
            }
        }
    }

    /**
     * Opens the chat escalation screen and passes the stored CHAT_ESCALATION JSON through
     * unchanged.
     */
    private fun checkChatEscalation() {
        val pref = dashboardViewModel.sharedPreference.getString(requireContext(), "CHAT_ESCALATION")
        if (!pref.isNullOrEmpty()) {
            val currentFragment = this.parentFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment != null && (currentFragment !is ChatEscalation)) {
                val bundle = Bundle()
                bundle.putString(AppENUM.DATA, pref)
                addFragmentUtil(activity, fragment("CHAT_ESCALATION", bundle), false)
            }
        }
    }


    /**
     * Uses its own preference key but opens the same CHAT_ESCALATION screen as
     * checkChatEscalation. The key holds plain order ids (JsonDataOrderId), handed to the screen
     * as the ChatEscalationModel it reads.
     */
    private fun checkEscalationPopup() {
        val pref = dashboardViewModel.sharedPreference.getString(requireContext(), "ESCALATION_POPUP")
        if (!pref.isNullOrEmpty()) {
            val currentFragment = this.parentFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment != null && (currentFragment !is ChatEscalation)) {
                val bundle = Bundle()
                // Malformed JSON in the preference makes Gson throw here. Each stored id becomes a
                // ChatModel with an empty second field, so two ids give a two-entry
                // ChatEscalationModel.
                bundle.putString(AppENUM.DATA, Gson().toJson(ChatEscalationModel(ArrayList(Gson().fromJson(pref, JsonDataOrderId::class.java).orderIdList.map { ChatModel(it, "") }))))
                addFragmentUtil(activity, fragment("CHAT_ESCALATION", bundle), false)
            }
        }
    }


    /**
     * Shows the cluster filter only for a city head or a central customer representative, compared
     * case-insensitively. It never hides the view, so for other user types the view keeps its
     * existing visibility.
     */
    private fun showFilterAccordingUserType() {
        val usertype = dashboardViewModel.getStringSharedPreference("user_type")
        if (usertype.equals(getString(R.string.text_city_head), true) || usertype.equals(AppENUM.UserTypeENUM.CENTRAL_CUSTOMER_REPRESENTIVE, true))
            requireView().filter?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is hidden each time the screen resumes.
        hideKeyboard(requireActivity())
    }

    private fun setEditTextListeners() {
        // The keyboard's search key runs the order search and consumes the action. Other actions
        // return false, so default handling continues.
        searchBar?.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(activity)
                doSearch()
                return@OnEditorActionListener true
            }
            false
        })

        dashBoardViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Fades the white background as the first page is dragged away. Halfway to page 1
                // the offset is 0.5, so alpha drops to 0.5.
                if (position == 0) {
                    view_white_background?.alpha = 1f - positionOffset
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        // A view keeps only one click listener. This lambda therefore replaces the fragment-wide
        // listener that setClickListener, which runs earlier, set on ivClearSearch.
        ivClearSearch?.setOnClickListener {
            searchBar?.setText("")
        }

        searchBar?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon shows whenever the box has text and hides once it is emptied,
                // including after the clear icon sets it to an empty string.
                if (s == null || (s.isNotEmpty())) {
                    ivClearSearch?.visibility = View.VISIBLE
                } else {
                    ivClearSearch?.visibility = View.GONE
                }
            }
        })
    }


    /**
     * Every view here is routed to onClick; the ?. calls skip any view absent from the layout.
     */
    private fun setClickListener() {
        homeDashboardCRFilter?.setOnClickListener(this)
        filter?.setOnClickListener(this)
        tvRefrelCode?.setOnClickListener(this)
        clearFilerByCr?.setOnClickListener(this)
        clearClusterFilter?.setOnClickListener(this)
        ivClearSearch?.setOnClickListener(this)
        dashboardDateFilter?.setOnClickListener(this)
        tvOrderLead?.setOnClickListener(this)
        ivAlert?.setOnClickListener(this)
    }

    /**
     * Dispatches by view id. Ids without a branch get only the base handler.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {

            R.id.ivAlert -> {
                addFragmentUtil(activity, fragment("NOTIFICATION", null), false)
            }


            R.id.tvOrderLead -> {
                addFragmentUtil(activity, fragment("LEAD_DASH_BOARD_FRAGMENT", null), false)
            }

            // Clearing one filter keeps the other, because clearFilter rebuilds the metrics query
            // from whichever selection is still set.
            R.id.clearClusterFilter -> {
                selectedCluster = null
                clearClusterFilter?.visibility = View.GONE
                filter?.text = getString(R.string.text_cluster_filter)
                clearFilter()
            }
            R.id.clearFilerByCr -> {
                selectedCr = null
                clearFilerByCr?.visibility = View.GONE
                homeDashboardCRFilter?.text = getString(R.string.text_filter_by_cr)
                clearFilter()
            }
            // The date range menu reports its choice to onClickMenuItem.
            R.id.dashboardDateFilter -> activity?.let {
                val popup = PopupMenu(it, v)
                popup.menuInflater?.inflate(R.menu.filter_menu, popup.menu)
                popup.setOnMenuItemClickListener { item -> onClickMenuItem(item) }
                popup.show()
            }

            // Opens the shared filter dialog in cluster mode. The choice comes back through the
            // ClusterSelectionHomeDashBoard event.
            R.id.filter -> {
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "CLUSTER_FILTER")
                val fragment = fragment("COMMON_FILTER_FRAGMENT", bundle)
                fragment?.show(parentFragmentManager, fragment.javaClass.name)
            }

            // Sharing needs the storage permissions in list; below API 23 hasPermission is false,
            // so the tap does nothing. With permission and a referral text, a cached URI is shared
            // at once. Otherwise the image URL is loaded as a bitmap, saved to a file and then
            // shared.
            R.id.tvRefrelCode -> {
                managePermissions = ManagePermissions(requireActivity(), list, 123)
                val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    managePermissions.checkPermissions()
                } else false
                if (hasPermission) {
                    if (referralText.isNullOrEmpty()) return
                    if (downloadImageUri != null) {
                        shareReferralIntent()
                    } else if (!referralImage.isNullOrEmpty()) {
                        showToast(requireContext(), requireContext().getString(R.string.text_please_wait))
                        Glide.with(this).asBitmap().load(referralImage)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onLoadCleared(placeholder: Drawable?) {

                                    }

                                    override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                    ) {
                                        try {
                                            // A write failure skips sharing. downloadImageUri
                                            // stays null, so the next tap downloads the image
                                            // again.
                                            downloadImageUri = saveImage(resource)
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                            return
                                        }
                                        shareReferralIntent()

                                    }
                                })

                    }
                }
            }

            // Opens the filter dialog in CR mode, narrowed to the selected cluster when one is
            // set. The choice comes back through CrSelectionHomeDashBoard.
            R.id.homeDashboardCRFilter -> {
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "CR_IN_HOME_DASHBOARD")
                selectedCluster?.let {
                    bundle.putString("cluster_id", it.crId)
                }
                val fragment = fragment("COMMON_FILTER_FRAGMENT", bundle)
                fragment?.show(parentFragmentManager, fragment.javaClass.name)
            }
        }
    }

    /**
     * Maps each menu entry to a filterDashboardData position from 0 to 6 and passes the item's
     * title as the label. It returns true for every item, so the click always counts as handled.
     */
    private fun onClickMenuItem(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.today -> {
                filterDashboardData(0, item.toString())
            }

            R.id.yesterday -> {
                filterDashboardData(1, item.toString())
            }

            R.id.last3 -> {
                filterDashboardData(2, item.toString())
            }

            R.id.last7 -> {
                filterDashboardData(3, item.toString())
            }

            R.id.last15 -> {
                filterDashboardData(4, item.toString())
            }

            R.id.last1m -> {
                filterDashboardData(5, item.toString())
            }

            R.id.custom -> {
                filterDashboardData(6, item.toString())
            }
        }
        return true
    }


    /**
     * Builds a send intent aimed at one fixed app package, carrying the referral text and the
     * image URI, and grants the receiver read and write access to that URI. If that app is not
     * installed, the start fails and a toast says so.
     */
    private fun shareReferralIntent() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.setPackage("com.whatsapp.w4b")
        intent.putExtra(Intent.EXTRA_TEXT, referralText)
        intent.putExtra(Intent.EXTRA_STREAM, downloadImageUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            requireContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast(requireContext(), requireContext().getString(R.string.whats_business_not_installed), true)
        }

    }


    /**
     * Callback from the filter screen. Null dates become empty strings, and the dashboard is
     * fetched again with the new range.
     */
    override fun applyFilter(startDate: String?, endDate: String?) {
        swiperefresh?.isRefreshing = true
        this.startDate = startDate ?: ""
        this.endDate = endDate ?: ""
        getDashboardData()
    }

    /**
     * Re-queries metrics from the remaining selections: the CR id is keyed by the CR's own type
     * string, and the cluster id by cluster_id. With both cleared the map is empty, unlike
     * onRefresh, which then asks for the default metrics.
     */
    private fun clearFilter() {
        swiperefresh?.isRefreshing = true
        val queryMap = hashMapOf<String?, Any?>()
        selectedCr?.let {
            queryMap[it.type] = it.crId
        }
        selectedCluster?.let {
            queryMap["cluster_id"] = it.crId
        }
        dashboardViewModel.getMetricsData(queryMap)
    }


    /**
     * Routes event-bus messages. Popup events re-run their preference checks, selection events
     * store the choice and re-query metrics, and CustomFilter applies a custom date range.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is CustomerDataPopupEvent -> {
                checkCustomerPopup()
            }
            is JobCardUpdate -> {
                checkJobCardUpdatePop()
            }
            is ChatEscalationEvent -> {
                checkChatEscalation()
            }

            is EscalationPopup -> {
                checkEscalationPopup()
            }
            is PaidUnPaidPopup -> {
                checkPaidUnPaidStatusData()
            }
            is MaskMandatoryPopup -> {
                checkMaskMandatory()
            }

            is CrSelectionHomeDashBoard -> {
                // The new CR is combined with any selected cluster, so both filters apply
                // together, and the CR's name replaces the button label.
                selectedCr = event.selectedCR
                swiperefresh?.isRefreshing = true
                val queryMap = hashMapOf<String?, Any?>()
                queryMap[selectedCr?.type] = selectedCr?.crId
                selectedCluster?.let {
                    queryMap["cluster_id"] = it.crId
                }
                dashboardViewModel.getMetricsData(queryMap)

                homeDashboardCRFilter?.text = selectedCr?.name
                clearFilerByCr?.visibility = View.VISIBLE
            }

            is ClusterSelectionHomeDashBoard -> {
                // Mirror of the CR case: the cluster id always goes under cluster_id, and any
                // selected CR is added under its type.
                selectedCluster = event.selectedCluster
                swiperefresh?.isRefreshing = true
                val queryMap = hashMapOf<String?, Any?>()
                queryMap["cluster_id"] = selectedCluster?.crId
                selectedCr?.let {
                    queryMap[it.type] = it.crId
                }
                dashboardViewModel.getMetricsData(queryMap)
                filter?.text = selectedCluster?.name
                clearClusterFilter?.visibility = View.VISIBLE
            }

            is CustomFilter -> {
                // With both dates present, the range is stored as both the custom range and the
                // active range before the custom fetch. Otherwise the screen falls back to the
                // last-month preset and its label.
                if ("${event.endDate}" != "" && "${event.startDate}" != "") {
                    customFilterStartDate = event.startDate ?: ""
                    customFilterEndDate = event.endDate ?: ""
                    startDate = event.startDate ?: ""
                    endDate = event.endDate ?: ""
                    getCustomFilterApi()
                } else {
                    customFilterStartDate = ""
                    customFilterEndDate = ""
                    val selectedFilterString = getString(R.string.text_last_1_month)
                    filterDashboardData(5, selectedFilterString)
                }
            }

        }
    }


    /**
     * Positions 0 to 5 pick preset ranges, each ending at DateUtil.endDate, and fetch at once.
     * Position 6 only opens the range picker, prefilled with the last custom range; the fetch
     * follows when its CustomFilter event arrives. The menu label is written first, even for
     * position 6.
     */
    private fun filterDashboardData(position: Int, selectedFilterString: String) {
        dashboardDateFilter?.text = selectedFilterString
        when (position) {
            0 -> {
                startDate = DateUtil.today
                endDate = DateUtil.endDate
                getDashboardDataWithAllClear()
            }

            1 -> {
                startDate = DateUtil.getYesterday()
                endDate = DateUtil.endDate
                getDashboardDataWithAllClear()
            }

            2 -> {
                startDate = DateUtil.getLastThreeDays()
                endDate = DateUtil.endDate
                getDashboardDataWithAllClear()
            }

            3 -> {
                startDate = DateUtil.lastWeek
                endDate = DateUtil.endDate
                getDashboardDataWithAllClear()
            }


            4 -> {
                startDate = DateUtil.getLastFifteenDays()
                endDate = DateUtil.endDate
                getDashboardDataWithAllClear()
            }

            5 -> {
                startDate = DateUtil.getLastMonth()
                endDate = DateUtil.endDate
                getDashboardDataWithAllClear()
            }

            6 -> {
                val bundle = Bundle()
                bundle.putString("startDate", customFilterStartDate)
                bundle.putString("endDate", customFilterEndDate)
                val fragment = fragment("FILTER", bundle)
                fragment?.show(parentFragmentManager, fragment.javaClass.name)

            }
        }
    }

    /**
     * Unlike getDashboardData, this request omits new_version. It also clears the custom range, so
     * the next custom picker opens empty.
     */
    private fun getDashboardDataWithAllClear() {
        swiperefresh?.isRefreshing = true
        initAllData()
        val params = HashMap<String, Any>()
        params["start_date"] = startDate
        params["end_date"] = endDate
        params["version"] = 1
        hitApi(params)
        customFilterStartDate = ""
        customFilterEndDate = ""
    }

    /**
     * Seeds the default last-month range and creates the pager adapter on the child fragment
     * manager. The metrics observer later adds pages to it.
     */
    private fun initViewPagerAdapter() {
        startDate = DateUtil.getLastMonth()
        endDate = DateUtil.endDate
        clusterViewPagerAdapter = ClusterViewPagerAdapter(childFragmentManager)
    }

    private fun initAdapter() {
        ordersData = ArrayList()
        val crType = dashboardViewModel.getStringSharedPreference("cr_type")
        // Built with the cr_type preference and the list that the bucket observers fill.
        dashBoardOrderAdapter =
                DashboardCountListAdapter(crType, ordersData, this, "orders", activity)
        rv_dash_board?.adapter = dashBoardOrderAdapter
    }

    /**
     * Resets the merge flags before the bucket requests go out, so the first response clears the
     * stale list.
     */
    override fun onRefresh() {
        initAllData()
        // The CR and cluster selections are re-sent here. With neither, the default metrics are
        // requested.
        if (selectedCr != null || selectedCluster != null) clearFilter()
        else dashboardViewModel.getMetricsDataDefaultData()

        getDashboardData()
        getCustomMessage()
        checkCustomerPopup()
    }

    /**
     * The default fetch with the current range. It adds new_version=true, which the preset and
     * custom paths leave out.
     */
    private fun getDashboardData() {
        val params = HashMap<String, Any>()
        params["start_date"] = startDate
        params["end_date"] = endDate
        params["version"] = 1
        params["new_version"] = true
        hitApi(params)
    }

    private fun hitApi(params: HashMap<String, Any>) {
        // Insurance logins and other countries use a single dashboard endpoint. All others send
        // two requests, whose results reach the count-list and order-status observers.
        if (crType == AppENUM.LoginType.INSURANCE || checkOtherCountry()) {
            dashboardViewModel.getInsuranceDashBoardData(params)
        } else {
            dashboardViewModel.getDashboardCountList(params)
            dashboardViewModel.getDashBoardOrderStatus(params)
        }
    }


    /**
     * Uses the custom range. The CustomFilter branch has already copied it into startDate and
     * endDate, so list screens opened afterwards get the same dates.
     */
    private fun getCustomFilterApi() {
        initAllData()
        swiperefresh?.isRefreshing = true
        val params = HashMap<String, Any>()
        params["start_date"] = customFilterStartDate
        params["end_date"] = customFilterEndDate
        params["version"] = 1
        hitApi(params)
    }

    /**
     * Resets the merge state shared by the three bucket observers; call it before any new bucket
     * request.
     */
    private fun initAllData() {
        isCleared = false
        totalData = 0
        isFirstInserted = false
        isSecondInserted = false
        isThirdInserted = false
    }

    private fun getCustomMessage() {
        dashboardViewModel.getCustomMessage()
    }

    /**
     * Expects extra to be a HomeDashBoardClick whose parentPosition indexes ordersData and whose
     * childPosition indexes that bucket's data; an index outside either list throws. The toolbar
     * text, count type and date range are added only for the orders type.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        val bundle = Bundle()
        if (view != null && extra is HomeDashBoardClick) {
            val type = extra.type
            val list = ordersData[extra.parentPosition].data
            val name = list[extra.childPosition].name

            bundle.putString("LEAD_ORDER_TYPE", type)
            if (type.equals("orders", ignoreCase = true)) {
                bundle.putString("TOOLBAR_TEXT", name)
                bundle.putInt("COUNT_TYPE", list[extra.childPosition].countType)
                bundle.putString("startDate", startDate)
                bundle.putString("endDate", endDate)
            }
            // countType 85 opens the escalation screen and 2200 the potential escalation screen.
            // Every other value opens the order list with an empty filter.
            when (list[extra.childPosition].countType) {
                85 -> {
                    addFragmentUtil(activity, fragment("ESCALATION_FRAGMENT", bundle), false)
                }
                2200 -> {
                    addFragmentUtil(activity, fragment("POTENTIAL_ESCALATION_FRAGMENT", bundle), false)
                }
                else -> {
                    bundle.putSerializable("filter_data", "")
                    addFragmentUtil(activity, fragment("ORDER_LEAD_LIST", bundle), false)
                }
            }

        }
    }

    private fun initializeObserver() {
        // Count-list results are inserted at the front, and totalData records the list size right
        // after. The order-status observer uses that size as its insert point.
        dashboardViewModel.getDashboardCountList()
            .observe(this, EventObserver {
                progressBar?.visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {
                        isFirstInserted = true
                        if (!isThirdInserted && !isSecondInserted) {
                            ordersData.clear()
                        }
                        (it.data as? DashBoardResponseModel)?.let { model ->
                            model.allBucket?.let { data ->
                                ordersData.addAll(0, data)
                                totalData = ordersData.size
                                dashBoardOrderAdapter.notifyDataSetChanged()
                            }
                        }


                    }

                    is ResultState.Failure -> {
                        // Error code 105 opens the session dialog as well as the toast; the other
                        // observers repeat the same check.
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                        showToast(activity, it.errorMessage)

                    }
                }
            })


        // Escalation buckets are appended at the end in arrival order. Of the three bucket
        // observers, only this one stops the pull-to-refresh spinner.
        dashboardViewModel.getEscalationDataLiveData().observe(this, EventObserver {
            progressBar?.visibility = View.GONE
            swiperefresh?.isRefreshing = false

            when (it) {
                is ResultState.Success -> {
                    isSecondInserted = true
                    if (!isFirstInserted && !isThirdInserted) {
                        ordersData.clear()
                    }
                    (it.data as? DashBoardResponseModel)?.let { model ->
                        model.allBucket?.let { data ->
                            ordersData.addAll(data)
                            dashBoardOrderAdapter.notifyDataSetChanged()
                        }
                    }


                }

                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    showToast(activity, it.errorMessage)

                }
            }
        })

        // Count buckets always end up ahead of status buckets. If counts came first, status goes
        // in at totalData; otherwise status goes to index 0, and a later count response is
        // inserted ahead of it at 0.
        dashboardViewModel.getOrderStatusLiveData()
            .observe(this, EventObserver {
                progressBar?.visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {
                        isThirdInserted = true
                        if (!isFirstInserted && !isSecondInserted) {
                            ordersData.clear()
                        }
                        (it.data as? DashBoardResponseModel)?.let { model ->
                            model.allBucket?.let { data ->
                                if (isFirstInserted) {
                                    ordersData.addAll(totalData, data)
                                } else {
                                    if (isThirdInserted) {
                                        ordersData.addAll(0, data)
                                    } else {
                                        ordersData.addAll(data)
                                    }
                                }
                                dashBoardOrderAdapter.notifyDataSetChanged()
                            }

                        }


                    }

                    is ResultState.Failure -> {
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                        showToast(activity, it.errorMessage)

                    }
                }
            })

        // Applies the custom message response: the banner, the referral block, the selfie screen
        // when selfie_data is true, the selfie_on preference and the force-update check.
        dashboardViewModel.getCustomMessageLiveData().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    val model = it.data as? DashboardCustomMessage
                    // The banner is shown only for a non-blank description and is never hidden
                    // here, so a later blank message leaves the previous one visible.
                    if (!model?.description.isNullOrBlank()) {
                        tvMessage?.isSelected = true
                        tvMessage?.visibility = View.VISIBLE
                        tvMessage?.text = model?.description
                    }
                    tvReferalDesc?.text = model?.referralDescription
                    tvRefrelCode?.text = model?.refrralCode
                    referralText = model?.referralText
                    referralImage = model?.referralImage
                    // The referral block follows the referral code: shown when the code is
                    // non-empty, hidden otherwise.
                    if (!model?.refrralCode.isNullOrEmpty()) {
                        clRefrelCode?.visibility = View.VISIBLE
                    } else {
                        clRefrelCode?.visibility = View.GONE
                    }
                    // Checked on the activity's fragment manager, so the selfie screen is not
                    // stacked on itself.
                    model?.selfie_data?.let { data ->
                        if (data && requireActivity().supportFragmentManager
                                        .findFragmentById(R.id.fragment_container) !is SelfieFragment) {
                            addFragmentUtil(
                                    requireActivity(),
                                    fragment("SELFIE_FRAGMENT", null),
                                    false
                            )
                        }
                    }

                    // Stored as false when the model could not be read.
                    dashboardViewModel.putBooleanSharedPreference("selfie_on",
                            model?.isSelfieOn ?: false)

                    // No dialog when the reported name equals the hard-coded version name and the
                    // code is 147. Otherwise the dialog appears only if force_update is true.
                    model?.forceUpdate?.let {
                        if (it.name.equals("1.26.1") && it.code == 147) {
                        } else if (it.force_update) {
                            showForceUpdateAlertDialog()
                        }
                    }
                }

                is ResultState.Failure -> {
                    showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })


        // Search results: a non-empty list opens the search results screen, and an empty list
        // shows a no-records toast. Data that is not an ArrayList runs the trailing lambda, which
        // the () after it invokes at once, showing the same toast.
        dashboardViewModel.getOrderList().observe(this, EventObserver {
            swiperefresh?.isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    it.data?.let { data ->
                        (data as? ArrayList<Parcelable>)?.let { _data ->

                            if (_data.size > 0) {
                                val bundle = Bundle()
                                bundle.putString("TOOLBAR_TEXT",
                                        requireContext().getString(R.string.text_search_data))
                                bundle.putParcelableArrayList("FLEET_LIST", _data)
                                addFragmentUtil(
                                        activity, fragment("SEARCH_ORDER_LIST", bundle), false
                                )
                            } else {
                                showToast(activity, getString(R.string.no_records))
                            }
                        } ?: {
                            hideLoader()
                            showToast(activity, getString(R.string.no_records))
                        }()
                    }

                }

                is ResultState.Failure -> {
                    hideLoader()
                    showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

        // Rebuilds the metrics pager from each successful response. removeFragment runs first,
        // then one CLUSTER_METRICS_FRAGMENT is added per page of up to six entries, and the pager
        // and tabs are rebound.
        dashboardViewModel.getMetricsDataLiveData()
            .observe(this, EventObserver {
                hideLoader()
                swiperefresh?.isRefreshing = false
                when (it) {
                    is ResultState.Success -> {
                        clusterViewPagerAdapter.removeFragment()
                        (it.data as? ArrayList<Parcelable>)?.let { _data ->
                            // Metrics are split into pages of six entries each
                            var viewPagerSize: Int = _data.size
                            // viewPagerSize ends as the last page index. 12 entries give 12/6-1 =
                            // 1, so two pages; 13 entries give 13/6 = 2, so three pages; zero
                            // entries give -1, so the loop below adds nothing.
                            if (viewPagerSize % 6 == 0) {
                                viewPagerSize = (viewPagerSize / 6) - 1
                            } else {
                                viewPagerSize /= 6
                            }

                            var min = 0
                            var max = 6
                            // Trace for 13 entries: pages take subList(0,6), subList(6,12) and
                            // subList(12,13), with max capped at the list size for the last page.
                            // Lists of six or fewer skip slicing and go whole into a single page.
                            for (item in 0..viewPagerSize) {
                                val newList = ArrayList<Parcelable>()
                                if (_data.size > 6) {
                                    val sublistData = _data.subList(min, max)
                                    newList.addAll(sublistData)
                                    min = if ((max + 6) > _data.size) {
                                        max
                                    } else {
                                        max
                                    }
                                    max = if ((max + 6) > _data.size) {
                                        _data.size
                                    } else {
                                        max + 6
                                    }
                                } else {
                                    newList.addAll(_data)
                                }
                                val bundle = Bundle()
                                bundle.putParcelableArrayList("FLEET_LIST", newList)
                                fragment("CLUSTER_METRICS_FRAGMENT", bundle)?.let { it1 ->
                                    clusterViewPagerAdapter.addFragment(
                                            it1
                                    )
                                }
                            }

                            dashBoardViewPager?.adapter = clusterViewPagerAdapter
                            tabs?.setupWithViewPager(dashBoardViewPager)
                            view_white_background?.visibility = View.VISIBLE

                        }
                    }

                    is ResultState.Failure -> {
                        showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            })
    }


    /**
     * Returns a URI for the shared referral image. Up to API 29 the full-size JPEG goes in
     * app-private storage and is exposed through FileProvider. Above that, the scaled bitmap
     * goes in app-private storage and is exposed through FileProvider.
     */
    fun saveImage(image: Bitmap): Uri? {
        // The JPEG, at quality 85, goes into the images folder under filesDir and is exposed
        // through the FileProvider authority formed from the package name plus ".provider", which
        // must match the provider declared for the app. An IOException while writing propagates to
        // the caller.
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // When no file could be created, null is returned.
            val f = getFileToTakePhoto() ?: return null
            val fo = FileOutputStream(f)
            image.compress(Bitmap.CompressFormat.JPEG, 85, fo)
            fo.flush()
            fo.close()
            FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().getApplicationContext().getPackageName() + ".provider",
                    f
            )
        } else {
            val bytes = ByteArrayOutputStream()
            // This branch scales the bitmap first and compresses it into memory before writing the
            // bytes to the file.
            val scaleBitmap = scaleBitmap(image)
            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes)
            val imageData: ByteArray = bytes.toByteArray()
            val finalImage = getFileToTakePhoto()
            val fos = FileOutputStream(finalImage)
            fos.write(imageData)
            fos.flush()
            fos.close()
            if (finalImage == null || !finalImage.exists()) return null
            return FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().getApplicationContext().getPackageName() + ".provider",
                    finalImage
            )
        }
    }

    /**
     * Returns a new file, named photo plus the current time in milliseconds, inside
     * filesDir/images, creating the folder if needed. It returns null if the folder cannot be made
     * or createNewFile reports false. A create call that throws is only printed, and the File is
     * still returned.
     */
    private fun getFileToTakePhoto(): File? {
        val direct = File(
                requireContext().filesDir,
                "images"
        )
        if (!direct.exists()) {
            if (!direct.mkdirs()) {
                return null
            }
        }
        val time = System.currentTimeMillis()
        val fileName = "photo$time.jpg"
        val finalImage = File(direct, fileName)
        if (!finalImage.exists()) {
            try {
                if (!finalImage.createNewFile()) {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return finalImage
    }


    /**
     * Non-cancelable warning with a single OK button, which opens the app's store listing and
     * finishes the activity, so the dialog cannot be dismissed to carry on.
     */
    private fun showForceUpdateAlertDialog() {
        val dialog: AlertDialog
        val builder = AlertDialog.Builder(requireContext())
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(getString(R.string.warning))
        builder.setCancelable(false)
        builder.setMessage(getString(R.string.text_update_application))
        val dialogClickListener = DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                            Uri.parse("https://play.google.com/store/apps/details?id=cyvirel.executive")
                    startActivity(intent)
                    activity?.finish()
                }
            }
        }
        builder.setPositiveButton(
                getString(R.string.o_k),
                dialogClickListener
        )
        dialog = builder.create()
        dialog.show()
    }


    /**
     * Shows the loader and searches with the box text. The getOrderList observer hides the loader
     * when the result arrives.
     */
    private fun doSearch() {
        showLoader()
        dashboardViewModel.getOrderList(searchBar?.text.toString())
    }

    override fun getFragmentLayout() = R.layout.new_dashboard_fragment

    /**
     * Storage permissions that the referral share checks before saving and sending the image.
     */
    val list = listOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

}
