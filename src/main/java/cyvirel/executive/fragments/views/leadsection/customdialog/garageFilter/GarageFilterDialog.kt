/*
 * Dialog that lets the user tick garages and hands the ticked list back to its target fragment.
 * onViewCreated reads the list, dates and count type from the arguments, wires the button,
 * observer and adapter, and calls the API only when no list was passed. The observer appends
 * fetched rows into the same list the adapter shows, and the adapter flips isChecked on those
 * objects. The apply button sends that list back with result code 900 and dismisses.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.garageFilter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.healthcard.HealthCardFilterModel
import cyvirel.executive.interfaces.HealthCardFilterApplied
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class GarageFilterDialog : AppCompatDialogFragment(), HealthCardFilterApplied,
    View.OnClickListener {

    /**
     * Shared by the API call and its observer; the adapter is built over the same list the
     * observer later fills.
     */
    private val leadViewModel: LeadViewModel by viewModel()
    private lateinit var garageFilterAdapter: GarageFilterAdapter
    private lateinit var garageFilterData: ArrayList<GarageDetails>
    private var startDate: String? = ""
    private var endDate: String? = ""
    private var countType: Int? = 0

    private fun setClickListener() {
        requireView().findViewById<Button>(R.id.btnApplyFilter).setOnClickListener(this)
    }

    override fun onResume() {
        // Uses !! on dialog and window, so this assumes the dialog exists by onResume; it is then
        // stretched to full width with a transparent background.
        val params = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        // Registered in onResume and unregistered in onPause, so events are received only while
        // the dialog is in the foreground.
        EventBus.getDefault().register(this)
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts empty so the later isEmpty check triggers a fetch when no list came in the
        // arguments.
        garageFilterData = ArrayList()
        arguments?.apply {
            if (containsKey(AppENUM.DATA)) garageFilterData =
                getParcelableArrayList<GarageDetails>(AppENUM.DATA) as kotlin.collections.ArrayList<GarageDetails>
            startDate = getString("startDate")
            endDate = getString("endDate")
            // getInt returns 0 when COUNT_TYPE is missing, and both dates become null when their
            // keys are missing.
            countType = this.getInt("COUNT_TYPE")
        }

        setClickListener()
        setObserver()
        setAdapter()
        // Runs after setAdapter, which sets a different title, so this string is the one that
        // stays shown.
        requireView().findViewById<TextView>(R.id.tvTitleDays).text = getString(R.string.text_garage_wise_filter)
        // A list passed back in keeps the user's earlier ticks; only an empty one is reloaded from
        // the server.
        if (garageFilterData.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.completeFilterProgressBar).visibility = View.VISIBLE
            hitApi()
        }

    }

    private fun hitApi() {
        val map = HashMap<String, Any?>()
        map["start_date"] = startDate
        map["end_date"] = endDate
        // bucket_type carries the COUNT_TYPE argument as given.
        map["bucket_type"] = countType
        leadViewModel.getGarageFilterList(map)
    }

    private fun setAdapter() {
        requireView().findViewById<TextView>(R.id.tvTitleDays).text = getString(R.string.text_cr_wise_filter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter gets the list itself, not a copy, so rows added by the observer appear
            // after notifyDataSetChanged.
            garageFilterAdapter = GarageFilterAdapter(garageFilterData, this@GarageFilterDialog)
            adapter = garageFilterAdapter
        }
    }

    private fun setObserver() {
        leadViewModel.getGarageListListAPItLiveData().observe(this, EventObserver { res ->
            requireView().findViewById<ProgressBar>(R.id.completeFilterProgressBar).visibility =
                View.GONE
            when (res) {
                is ResultState.Success -> {
                    // Non-null data is appended only if it casts to ArrayList; otherwise nothing
                    // is added, though the adapter is still refreshed.
                    res.data?.also {
                        (it as? ArrayList<GarageDetails>)?.let { list -> garageFilterData.addAll(list) }
                        garageFilterAdapter.notifyDataSetChanged()
                    } ?: kotlin.run {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, res.errorMessage)
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_complete_filter_dialog_fragment, container, false)
    }

    override fun onClick(v: View?) {
        // The extra holds the same GarageDetails objects whose isChecked flags the adapter
        // changed, so the target reads the user's choices from them.
        val intent = Intent().apply { putExtra(AppENUM.DATA, garageFilterData) }
        // Result code the target fragment checks for the garage filter
        targetFragment?.onActivityResult(targetRequestCode, 900, intent)
        EventBus.getDefault().unregister(this)
        dismiss()
    }

    override fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: List<HealthCardFilterModel>
    ) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEventBusModel) {
    }

}
