/*
 * Shows and edits the job card of one order. It loads the card's items through the shared
 * OrderViewModel and splits them into a package list and a service list, each shown by its own
 * OrderServiceAdapter, and it plays an optional voice remark with a seek bar. Removing an item
 * goes through a reason dialog whose answer comes back in onActivityResult and is recorded in the
 * removal lists, while added items arrive as event-bus messages in onMessageEvent. saveJobCard
 * builds a request from both lists and the recorded removals, and sendJobCardToCustomer asks for
 * email and phone first. The observers set in setOrderObserver rebuild the lists and update the
 * host activity after each call, and onActivityCreated must run first because it creates the
 * lists, adapters and handler the other methods use.
 */
package cyvirel.executive.fragments.views.orders

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderServiceAdapter
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveReasonModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.PackageSelectedEvent
import cyvirel.executive.models.lead.OrderStatus
import cyvirel.executive.models.orders.jobcard.JobCardServiceModel
import cyvirel.executive.models.orders.jobcard.SaveJobCardRequest
import cyvirel.executive.models.orders.response.EstimateRemoveItems
import cyvirel.executive.models.orders.response.JobCardWrapperModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

import java.io.IOException
import java.util.concurrent.TimeUnit

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as the RecyclerItemClickListener for the remove icons of both adapters and as the
 * View.OnClickListener for the five views registered in setClickListener.
 */
class JobCardFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * sharedViewModel scopes the OrderViewModel to the host activity, so the job card requests and
     * their LiveData results are shared with the activity's other fragments.
     */
    private val orderViewModel by sharedViewModel<OrderViewModel>()

    /**
     * Both adapters hold the lists below by reference, so changing a list and then calling
     * notifyDataSetChanged is how every screen update is made.
     */
    private lateinit var packageListAdapter: OrderServiceAdapter
    private lateinit var serviceListAdapter: OrderServiceAdapter
    /**
     * Items whose packageId is "1", "2" or "3" on load, or items chosen through a
     * PackageSelectedEvent.
     */
    private lateinit var packageList: ArrayList<SelectedServiceModel>
    /**
     * All other loaded items, plus parts and services added through a matching SubPartUpdateEvent.
     */
    private lateinit var servicesList: ArrayList<SelectedServiceModel>
    /**
     * Empty until getJobCardRemoveReason answers; once filled, it is reused and no later removal
     * fetches it again.
     */
    private var reasonList: ArrayList<ServiceRemoveReasonModel>? = null
    /**
     * Taken from the arguments, or else from jobCardOrderModel; if both are null, Kotlin's
     * toString on null yields the text "null".
     */
    private lateinit var orderId: String
    private lateinit var fleetId: String

    /**
     * Replaced whenever setVoiceMessage receives a URL, so every use first checks isInitialized.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * The extra string of the last clicked remove icon, kept so onActivityResult knows whether the
     * chosen reason belongs to a service or a package.
     */
    private lateinit var type: String
    /**
     * Bound to the main looper; it schedules updateTextTask.
     */
    lateinit var mainHandler: Handler
    /**
     * Supplies the order type, pick date, car, garage and fleet values used when saving, sending
     * and opening the search screen.
     */
    private var jobCardOrderModel: OrderModel? = null
    /**
     * Removals recorded with a reason. clearArray empties them on every reload and the save
     * observer empties them on every save result, and saveJobCard merges removePackage into
     * removeServiceItems.
     */
    private val removePackage = ArrayList<EstimateRemoveItems>()
    private val removeServiceItems = ArrayList<EstimateRemoveItems>()
    /**
     * Stays -1 until a remove icon is clicked, then holds that item's position for the removal
     * that follows the reason dialog.
     */
    private var removedPosition: Int = -1
    /**
     * One reused instance; onActivityResult overwrites its fields on each package removal.
     */
    private val packageRemove = EstimateRemoveItems()
    /**
     * Set by the clear-package click and reset after every result, so the next reason applies to
     * the whole package instead of a single service.
     */
    private var isPackageRemoved = false
    /**
     * Set from the last package item of a load; when it stays 0, removing the package adds no
     * removal record.
     */
    private var packageId: Int = 0

    // Updates the seek bar and elapsed time once a second while the voice message plays
    private val updateTextTask = object : Runnable {
        // The seek bar counts whole seconds: a position of 75400 ms sets progress 75.
        override fun run() {
            // Reposts itself every 1000 ms until removeCallbacks runs from onPause, from the pause
            // click, or when progress reaches max, which the next line can set.
            mainHandler.postDelayed(this, 1000)
            requireView().findViewById<SeekBar>(R.id.seekBarJobCard).progress =
                mediaPlayer.currentPosition / 1000
            val currentDuration = mediaPlayer.currentPosition.toLong()
            // Minutes plus leftover seconds: 75400 ms gives 1 minute and 75 - 60 = 15 seconds,
            // shown as "01:15".
            val durationMs = "%02d:%02d".format(
                TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                        TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                currentDuration
                            )
                        )
            )
            requireView().findViewById<TextView>(R.id.tvDuration).text = durationMs
        }
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_job_card


    /**
     * The lists must exist before the adapters take them, and every later step finds its views
     * with requireView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        packageList = arrayListOf()
        servicesList = arrayListOf()
        reasonList = arrayListOf()
        mainHandler = Handler(Looper.getMainLooper())
        packageListAdapter = OrderServiceAdapter(packageList, this, "package")
        serviceListAdapter = OrderServiceAdapter(servicesList, this, "service")
        // String arguments take priority over the ids inside the parcelable order model.
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            fleetId = it.getString("fleet_id") ?: jobCardOrderModel?.fleetId.toString()
            orderId = it.getString("order_id") ?: jobCardOrderModel?.orderId.toString()
        } ?: run {

        }
        setClickListener()
        // Observers are registered here, before onResume can start the first load.
        setOrderObserver()
        setAdapters()
        setMalaysiaCheck()
        setSeekBarListener()
    }

    /**
     * Called on each successful load. It releases any earlier player and prepares a new one
     * asynchronously, and the play button stays disabled at 0.4 alpha until the prepared callback
     * enables it. A null or empty URL hides the whole voice section.
     */
    private fun setVoiceMessage(audioRemarksUrl: String?) {
        if (!audioRemarksUrl.isNullOrEmpty()) {
            if (this::mediaPlayer.isInitialized) {
                // Stopping the ticker before the release keeps updateTextTask from reading a
                // released player.
                mainHandler.removeCallbacks(updateTextTask)
                this.mediaPlayer.release()
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_play
                    )
                )
            }
            // Built as a local first, so the data source is set before the field is replaced.
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(audioRemarksUrl)
                // prepareAsync returns at once, and the prepared listener below finishes the setup
                // later.
                mediaPlayer.prepareAsync()
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 0.4f
                requireView().findViewById<ConstraintLayout>(R.id.clVoiceMessageJobCard).visibility =
                    View.VISIBLE
            } catch (e: IOException) {
                e.printStackTrace()
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 0.4f
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.clVoiceMessageJobCard).visibility =
                    View.GONE
            }
            this.mediaPlayer = mediaPlayer

            // Sets the seek bar maximum and the total time in the same format: a duration of
            // 125000 ms gives max 125 and "02:05".
            mediaPlayer.setOnPreparedListener {
                requireView().findViewById<SeekBar>(R.id.seekBarJobCard).max =
                    this.mediaPlayer.duration / 1000
                val durationMs = "%02d:%02d".format(
                    TimeUnit.MILLISECONDS.toMinutes(this.mediaPlayer.duration.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(this.mediaPlayer.duration.toLong()) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(this.mediaPlayer.duration.toLong())
                            )
                )
                requireView().findViewById<TextView>(R.id.tvDuration).text = durationMs
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = true
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 1f
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivplay).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.ivplay).alpha = 0.4f
            requireView().findViewById<AppCompatImageView>(R.id.ivplay).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clVoiceMessageJobCard).visibility = View.GONE

        }
    }

    /**
     * Only onProgressChanged does anything. Once progress reaches max, whether from updateTextTask
     * or from a drag, it rewinds the bar to 0, restores the play icon and stops the ticker.
     * Progress changes are never passed to the player's position.
     */
    private fun setSeekBarListener() {
        requireView().findViewById<SeekBar>(R.id.seekBarJobCard)
            ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (seekBar.max == progress) {
                        seekBar.progress = 0
                        requireView().findViewById<AppCompatImageView>(R.id.ivplay).setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_play
                            )
                        )
                        mainHandler.removeCallbacks(updateTextTask)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }

            })
    }


    /**
     * Stops the ticker and pauses playback. Playback resumes only when the play button is tapped
     * again.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateTextTask)
        if (this::mediaPlayer.isInitialized) {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                requireView().findViewById<AppCompatImageView>(R.id.ivplay).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_play
                    )
                )
            }
        }

    }


    /**
     * Frees the player's resources once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
    }

    /**
     * Hides the more-info card when checkOtherCountry returns true.
     */
    private fun setMalaysiaCheck() {
        if (checkOtherCountry()) {
            requireView().findViewById<CardView>(R.id.showMoreInfo).visibility = View.GONE
        }
    }

    private fun setAdapters() {
        requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRvJobCard).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = packageListAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.servicesRvJobCard).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = serviceListAdapter
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).apply {
            this.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.black))
            // Pull-to-refresh reloads the job card; the load observer then clears the refreshing
            // state.
            setOnRefreshListener {
                orderViewModel.getJobCardByOrderId(orderId = orderId, fleetId = fleetId)
            }
        }
    }

    /**
     * Every view registered here is handled by onClick, which tells them apart by view id.
     */
    private fun setClickListener() {
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardJobCard)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageJobCard).setOnClickListener(
            this
        )
        requireView().findViewById<CardView>(R.id.showMoreInfo).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivplay).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)

    }

    /**
     * Only replaces the model. Nothing is redrawn, but later saves, sends and search bundles use
     * the new values.
     */
    fun updateJobCard(jobCardOrderModel: OrderModel?) {
        this.jobCardOrderModel = jobCardOrderModel
    }

    override fun onResume() {
        super.onResume()
        // Loads only when both lists are empty, so items added on the search screen survive the
        // return to this fragment.
        if (packageList.isEmpty()) {
            if (servicesList.isEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                orderViewModel.getJobCardByOrderId(orderId = orderId, fleetId = fleetId)
            }
        }
    }

    /**
     * Acts only on a click of the serviceCancelJobCard view that carries an extra. The extra is
     * cast to String and compared with "service" and "package".
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        if (view != null && view.id == requireView().findViewById<AppCompatImageView>(R.id.serviceCancelJobCard).id && extra != null) {
            type = extra as String
            removedPosition = position
            if (servicesList.isEmpty().not()) {
                if (type.equals("service", true)) {
                    // Items added in the app are removed at once, with no reason and no removal
                    // record.
                    if (servicesList[position].isServiceAdd) { //CR App Service Add
                        removePackageOrPart(type, removedPosition)
                    } else {
                        // Other services need a reason. When none are loaded yet, the reason
                        // observer opens the dialog after they arrive.
                        if (reasonList.isNullOrEmpty()) {
                            showCircularProgressDialog(getString(R.string.text_please_wait))
                            orderViewModel.getJobCardRemoveReason()
                        } else {
                            openServiceRemoveDialog()
                        }
                    }
                    // Return keeps a service click from reaching the package branch below.
                    return
                }
            }
            // A single package item is removed at once, with no reason and no removal record.
            if (type.equals("package", true)) {
                removePackageOrPart(type, removedPosition)
            }
        }
    }

    /**
     * For a service, a removal record is added only when the item has a gmNum and the reason is
     * not empty. For example, reason "4" on an item with gmNum records it, while the in-app added
     * path passes "" and records nothing. The item leaves its list either way.
     */
    private fun removePackageOrPart(
        type: String, position: Int, reason: String = ""
    ) {
        if (type.equals("package", true)) {
            packageList.removeAt(position)
            packageListAdapter.notifyDataSetChanged()
        } else if (type.equals("service", true)) {
            val removeItems = EstimateRemoveItems()
            servicesList[position].gmNum?.let {
                if (reason.isNotEmpty()) {
                    removeItems.gm_num = it
                    removeItems.reason_id = reason
                    removeItems.order_id = orderId
                    removeItems.price = servicesList[position].price
                    removeServiceItems.add(removeItems)
                }
            }
            servicesList.removeAt(position)
            serviceListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Passes the loaded reasons and the JOBCARD_UPDATE flag. Target request code 1 routes the
     * dialog's answer back to onActivityResult.
     */
    private fun openServiceRemoveDialog() {

        val bundle = Bundle()
        bundle.putParcelableArrayList(AppENUM.DATA, reasonList)
        bundle.putBoolean("JOBCARD_UPDATE", true)

        val telecastingCustomDialog = FragmentFactory.fragmentCustomDialog(
            "ServiceRemoveDialog",
            bundle
        )

        telecastingCustomDialog?.setTargetFragment(this, 1)
        telecastingCustomDialog?.show(requireFragmentManager(), telecastingCustomDialog.javaClass.name)

    }

    /**
     * Result code 3 is treated as a chosen reason, read as an Int from "other_reason". If the
     * extras lack it, the reason becomes the text "null". A package removal clears the whole
     * package list; any other removal uses the type and position saved at click time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 3) {
            val reasonId = data?.extras?.getInt("other_reason")
            if (isPackageRemoved) {
                // One package removal record replaces any earlier one, and only when a positive
                // package id was loaded.
                if (packageId > 0) {
                    packageRemove.order_id = orderId
                    packageRemove.package_id = packageId
                    packageRemove.reason_id = reasonId.toString()
                    packageRemove.gm_num = "0"
                    removePackage.clear()
                    removePackage.add(packageRemove)
                }
                packageList.clear()
                packageListAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
            } else {
                removePackageOrPart(type, removedPosition, reason = reasonId.toString())
            }
        }
        // Reset for every result, so a later service removal is not taken for a package removal.
        isPackageRemoved = false
    }

    override fun onClick(v: View) {
        // The branch is chosen by comparing the clicked id with ids looked up again on each click.
        when (v.id) {
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardJobCard).id -> {
                // Toggles the package's included-services list between shown and hidden.
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRvJobCard).visibility =
                    if (requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRvJobCard).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            requireView().findViewById<AppCompatImageView>(R.id.clearPackageJobCard).id -> {
                // The flag is set before the reason flow so the reason from the dialog is applied
                // to the whole package.
                isPackageRemoved = true
                if (reasonList.isNullOrEmpty()) {
                    showCircularProgressDialog(getString(R.string.text_please_wait))
                    orderViewModel.getJobCardRemoveReason()
                } else {
                    openServiceRemoveDialog()
                }
            }
            requireView().findViewById<CardView>(R.id.showMoreInfo).id -> {
                val bundle = Bundle()
                bundle.putString("registration_no", jobCardOrderModel?.car?.registrationNo)
                FragmentTransactionUtil.addFragmentUtil(
                    requireActivity(),
                    FragmentFactory.fragment(
                        "MORE_CAR_INFO",
                        bundle
                    ), true, R.id.fragmentContainer
                )
            }
            // Does nothing before a player exists. Play posts the ticker at once so the time
            // updates right away, and pause removes it.
            requireView().findViewById<AppCompatImageView>(R.id.ivplay).id -> {
                if (this::mediaPlayer.isInitialized) {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        requireView().findViewById<AppCompatImageView>(R.id.ivplay)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_play
                                )
                            )
                        mainHandler.removeCallbacks(updateTextTask)
                    } else {
                        mediaPlayer.start();
                        requireView().findViewById<AppCompatImageView>(R.id.ivplay)
                            .setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_pause
                                )
                            )
                        mainHandler.post(updateTextTask)
                    }
                }
            }
            // Opens the parts search screen. The event_bus_msg value comes back in
            // SubPartUpdateEvent and is how onMessageEvent knows the reply. package_car_id is "0"
            // for insurance orders, the car table id for other types, and left out when the order
            // type is null.
            requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).id -> {
                val bundle = Bundle()
                bundle.putString("car_id", jobCardOrderModel?.carTypeId ?: "")
                bundle.putString("order_type", jobCardOrderModel?.orderType.toString())
                when (jobCardOrderModel?.orderType) {
                    null -> {
                    }
                    AppENUM.OrderTypeENUM.INSURANCE -> {
                        bundle.putString("package_car_id", "0")
                    }
                    else -> {
                        bundle.putString("package_car_id", jobCardOrderModel?.car?.carTbl?.id ?: "")
                    }
                }
                bundle.putString("job_card", "1")
                bundle.putString("service_name", "null")
                bundle.putString("garage_id", jobCardOrderModel?.garage?.id ?: "0")
                bundle.putString("fleet_deal_id", jobCardOrderModel?.fleetlList?.fleetDealId ?: "0")
                bundle.putString("fleet_type", jobCardOrderModel?.fleetlList?.fleetType ?: "0")
                bundle.putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
                bundle.putString("event_bus_msg", getString(R.string.job_card_search_part))
                bundle.putString("order_id", jobCardOrderModel?.orderId ?: "")


                FragmentTransactionUtil.addFragmentUtil(
                    requireActivity(),
                    FragmentFactory.fragment(
                        "SEARCH_PARTS_SERVICES",
                        bundle
                    ), true, R.id.fragmentContainer
                )
            }
        }
    }

    /**
     * A PackageSelectedEvent replaces the package list entirely. A SubPartUpdateEvent is used only
     * when its message matches this screen's search key, and then appends services.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is PackageSelectedEvent) {
            val selectedServiceList = event.selectedServiceList
            packageList.clear()
            packageListAdapter.notifyDataSetChanged()
            // The wrapper is shown even for an empty selection, and showPlaceHolder below hides it
            // again when the list stayed empty.
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.VISIBLE
            if (selectedServiceList.isNullOrEmpty()) {
                CommonUtils.showToast(
                    requireContext(),
                    getString(R.string.package_not_configured)
                )
            } else {
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRvJobCard).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.packageNameJobCard).text =
                    event.packageName
                selectedServiceList.forEach {
                    packageList.add(it)
                }
                packageListAdapter.notifyDataSetChanged()
            }
            showPlaceHolder()
        } else if (event is SubPartUpdateEvent) {
            if (event.msg == getString(R.string.job_card_search_part)) {
                val selectedServiceList = event.selectedServiceList
                if (selectedServiceList.isNullOrEmpty()) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.service_not_configured)
                    )
                } else {
                    // Appended to what is already there, with no check for duplicates.
                    servicesList.addAll(selectedServiceList)
                    serviceListAdapter.notifyDataSetChanged()
                }
                showPlaceHolder()
            }
        }
    }


    /**
     * Registers the four result observers: job card load, removal reasons, save and
     * send-to-customer.
     */
    private fun setOrderObserver() {
        orderViewModel.orderJobCardStatus.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                false
            // On both success and failure, the spinner and the refresh indicator are cleared
            // first.
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { response ->
                        (response as JobCardWrapperModel).serviceItemModels.let { data ->
                            clearArray()
                            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                                View.GONE
                            setVoiceMessage(response.audio_remarks_url)

                            data?.let {
                                data.forEach { serviceData ->
                                    if (serviceData != null) {
                                        // Items with packageId "1", "2" or "3" go to the package
                                        // list. The header shows the last such item's name, and
                                        // packageId keeps the last one parsed as an Int.
                                        when {
                                            serviceData.packageId.equals("1") || serviceData.packageId.equals(
                                                "2"
                                            )
                                                    || serviceData.packageId.equals("3") -> {
                                                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                                                    View.VISIBLE
                                                requireView().findViewById<AppCompatTextView>(R.id.packageNameJobCard).text =
                                                    serviceData.packageName ?: ""
                                                packageList.add(serviceData)
                                                serviceData.packageId?.let { id ->
                                                    this.packageId = id.toInt()
                                                }
                                            }
                                            else -> {
                                                // Everything else, including items with a null
                                                // packageId, is treated as a service.
                                                servicesList.add(serviceData)
                                            }
                                        }
                                    }
                                }
                                // Runs only when the response has item data, so a response without
                                // items leaves the placeholders as they were.
                                showPlaceHolder()
                                packageListAdapter.notifyDataSetChanged()
                                serviceListAdapter.notifyDataSetChanged()
                            }
                        }
                    } ?: run {
                        CommonUtils.showToast(
                            requireContext(),
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(requireContext(), it.errorMessage)
                    showPlaceHolder()
                    // When a failure carries error code 105, the session dialog is shown on top of
                    // the toast.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }

        })

        // On success the reasons are stored and the removal dialog opens. A failure only closes
        // the progress dialog.
        orderViewModel.updateJobCardReason().observe(this, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        reasonList = data as? ArrayList<ServiceRemoveReasonModel>
                        reasonList?.let {
                            openServiceRemoveDialog()
                        }
                    } ?: kotlin.run {
                        CommonUtils.showToast(requireContext(), getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {}
            }
        })

        orderViewModel.saveJobCardStatus().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            hideCircularProgressDialog()
            // Recorded removals are cleared on every save result, failure included.
            removePackage.clear()
            removeServiceItems.clear()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        (data as? ServerResponse<*>)?.let { serverResponse ->
                            CommonUtils.showToast(requireContext(), serverResponse.message)
                            // The job card is reloaded and the activity's status, send button and
                            // refresh are updated only when the host is an OrderWrapperActivity.
                            if(activity is OrderWrapperActivity) {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                                    true
                                orderViewModel.getJobCardByOrderId(orderId = orderId, fleetId = fleetId)
                                (serverResponse.data as? OrderEstimateResponseModel)?.let { estimate ->
                                    (activity as OrderWrapperActivity).setStatus(estimate.orderStatus)
                                }
                                (activity as OrderWrapperActivity).enableJobCardSend()
                                (activity as OrderWrapperActivity).setRefreshEnable(true)
                            }


                        }
                    }

                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(requireContext(), it.errorMessage)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                        false
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

        // On success the host activity gets the new order status and marks the job card as sent,
        // but only when the data is an OrderStatus.
        orderViewModel.sendJobCardToCustomerStatus().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                false
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        (data as? ServerResponse<*>)?.let { serverResponse ->
                            CommonUtils.showToast(requireContext(), serverResponse.message)
                            if(activity is OrderWrapperActivity) {
                                (serverResponse.data as? OrderStatus)?.let { data ->
                                    (activity as OrderWrapperActivity).setStatus(data.orderStatus)
                                    (activity as OrderWrapperActivity).setJobCardSend()
                                    (activity as OrderWrapperActivity).setRefreshEnable(true)
                                }
                            }

                        }
                    }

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
     * Clears both item lists and both removal lists. The adapters are notified by the caller.
     */
    private fun clearArray() {
        packageList.clear()
        servicesList.clear()
        removePackage.clear()
        removeServiceItems.clear()
    }

    /**
     * Both lists filled shows the package section and the service header. Only packages shows the
     * package section. Only services shows the service header. Neither shows the no-data text.
     */
    private fun showPlaceHolder() {
        if (packageList.size > 0 && servicesList.size > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholder).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoJobCardData).visibility = View.GONE

        } else if (packageList.size > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholder).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoJobCardData).visibility = View.GONE

        } else if (servicesList.size > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholder).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoJobCardData).visibility = View.GONE

        } else {
            requireView().findViewById<AppCompatTextView>(R.id.servicePlaceholder).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoJobCardData).visibility = View.VISIBLE
        }
    }


    /**
     * For non-insurance orders, it requires at least one item and a pick date before anything
     * else. It then opens a confirmation dialog prefilled with the given email and phone. Nothing
     * happens while jobCardOrderModel is null.
     */
    fun sendJobCardToCustomer(email: String?, phone: String?) {
        if ((jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE)) {
            // The isInitialized checks let this run safely when it is called before
            // onActivityCreated has created the lists.
            if (this::packageList.isInitialized && this::servicesList.isInitialized) {
                if (packageList.isEmpty() && servicesList.isEmpty()) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.text_atleast_item_send)
                    )
                    return
                }
            }
        }
        if ((jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE)) {
            if (jobCardOrderModel?.pickDate.isNullOrEmpty()) {
                CommonUtils.showToast(
                    requireContext(),
                    getString(R.string.text_pickup_date_empty)
                )
                return
            }
        }

        jobCardOrderModel?.let {  order ->

        val oderConfirmPop =
            LayoutInflater.from(requireContext()).inflate(R.layout.yes_no_pop, null)
        // show returns the dialog, which the two buttons below dismiss.
        val oderConfirm = AlertDialog.Builder(requireContext()).setView(oderConfirmPop).show()

        oderConfirmPop.findViewById<AppCompatTextView>(R.id.headerTV).text =
            getString(R.string.do_u_want_to_notify)

        oderConfirmPop.findViewById<AppCompatEditText>(R.id.emailET).setText(email)
        oderConfirmPop.findViewById<AppCompatEditText>(R.id.mobileET).setText(phone)

        oderConfirmPop.findViewById<AppCompatTextView>(R.id.subheaderTV).visibility = View.GONE
        oderConfirmPop.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
            val emailValue =
                oderConfirmPop.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
            val phoneValue =
                oderConfirmPop.findViewById<AppCompatEditText>(R.id.mobileET).text.toString()
                    .trim()

            // The phone is required and the email is optional but checked when given. On either
            // error a toast appears and the dialog stays open.
            when {
                phoneValue.isEmpty() -> {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.please_enter_mobile)
                    )
                }
                emailValue.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(
                    emailValue
                ).matches() -> {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.text_valid_email)
                    )
                }
                else -> {
                    CommonUtils.hideKeyboard(requireActivity())
                    showCircularProgressDialog(getString(R.string.text_loading))
                    oderConfirm.dismiss()
                    // The request carries the order id and the trimmed email and mobile. Its
                    // result reaches the send observer.
                    val hashMap = HashMap<String, String>()
                    hashMap["order_id"] = order.orderId ?: ""
                    hashMap["email"] = emailValue
                    hashMap["mobile"] = phoneValue
                    orderViewModel.sendJobCardToCustomer(hashMap)
                }
            }
        }

        oderConfirmPop.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
            oderConfirm.dismiss()
        }

    }
}

/**
 * Requires an order with a non-empty orderId. It converts services first, then package items, into
 * JobCardServiceModel entries with qty "1", and sends them with the recorded removals as one save
 * request. The result reaches the save observer.
 */
fun saveJobCard() {
    jobCardOrderModel?.let {
        if ((it.orderId ?: "").isEmpty()) {
            CommonUtils.showToast(requireContext(), getString(R.string.please_create_order))
            return
        }

        val list = arrayListOf<JobCardServiceModel>()
        servicesList.forEach { service ->
            list.add(
                JobCardServiceModel(
                    gm_num = service.gmNum,
                    package_id = service.packageId,
                    service_name = service.serviceName ?: "",
                    service_id = service.serviceId,
                    package_name = service.packageName ?: "",
                    description = service.description ?: "",
                    work_done = service.workDone.toString(),
                    purchase_item_id = service.purchaseItemId,
                    price = service.price,
                    purchase_name = service.purchaseName,
                    brand = service.brand,
                    qty = "1",
                    cat_id = service.catId,
                    sub_cat_id = service.subCatId,
                    cpm_id = service.cpmId,
                    size = service.size,
                    warranty = service.warranty,
                    warranty_service = service.warranty_service
                )
            )
        }

        packageList.forEach { p ->
            list.add(
                JobCardServiceModel(
                    gm_num = p.gmNum,
                    package_id = p.packageId?.let { id ->
                        if (id.toInt() > 0) {
                            p.packageId
                        } else
                            ""
                    } ?: kotlin.run { "" },
                    service_name = p.serviceName ?: "",
                    service_id = p.serviceId,
                    package_name = p.packageName ?: "",
                    description = p.description ?: "",
                    work_done = p.workDone.toString(),
                    purchase_item_id = p.purchaseItemId,
                    price = p.price,
                    purchase_name = p.purchaseName,
                    brand = p.brand,
                    qty = "1",
                    cat_id = p.catId,
                    sub_cat_id = p.subCatId,
                    cpm_id = p.cpmId,
                    size = p.size,
                    warranty = p.warranty,
                    warranty_service = p.warranty_service
                )
            )
        }

        // With no items at all, only a toast is shown and no request is made.
        if (list.isEmpty()) {
            CommonUtils.showToast(
                requireContext(),
                getString(R.string.text_atleast_item_update)
            )
            return
        } else {
            // The package removal record is merged into the service removals, since the request
            // has a single rejected list.
            if (removePackage.isNotEmpty())
                removeServiceItems.addAll(removePackage)
            // Sends the fixed channel value "CRAPP" along with the order id, the rejected items
            // and the job card items.
            val modal = SaveJobCardRequest(
                order_id = it.orderId ?: "",
                channel = "CRAPP",
                rejected_package_and_services_list = removeServiceItems,
                jobCardItems = list
            )

            showCircularProgressDialog(getString(R.string.text_loading))
            orderViewModel.saveJobCard(modal)
        }

    } ?: kotlin.run {
        CommonUtils.showToast(requireContext(), getString(R.string.please_create_order))
    }
}

}
