/*
 * Shown as a dialog, this fragment lets the user enter a registration number, searches cars for it
 * through the view model (scoped to the selected fleet's id), lists the matches and reports the
 * outcome on the default EventBus as a RegNoSelectedEvent. A search clears the shared list, hides
 * the search button and shows progress. The observer then hides progress and either fills the list
 * or, for an empty result, posts an event with no car and the typed text. Picking a list item
 * dismisses the dialog and posts the chosen car. carList is the same list object the adapter was
 * given, so it is cleared or appended and then pushed to the adapter.
 */
package cyvirel.executive.fragments.views.filter

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.createorder.RegNoListAdapter
import cyvirel.executive.fragments.viewmodel.RegistrationNoFilterViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.RegNoSelectedEvent
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegistrationNumberFilter : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    private val reggNoFilterViewModel by viewModel<RegistrationNoFilterViewModel>()

    private var regNo : String? = null
    private lateinit var carList: ArrayList<Car>
    private lateinit var carListAdapter: RegNoListAdapter
    private var selectedFleet : FleetDetails? = null

    override fun getFragmentLayout() = R.layout.fragment_registraion_number_filter

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // The list and adapter must exist before initializeViews, which attaches the adapter and
        // may start a search straight away.
        carList = arrayListOf()
        carListAdapter = RegNoListAdapter(carList, this)
        initializeViews()
    }

    override fun onResume() {
        super.onResume()
        // Widens the dialog window to full width with content height on every resume; dialog!!
        // throws if there is no dialog.
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

    }
    private fun initializeViews() {
        setObserver()
        setCancelButtonListener()
        // The fleet's id scopes the search and is passed as null when the argument is absent.
        selectedFleet = arguments?.getParcelable("FLEET")
        // Defaults to an empty string, so a missing argument skips the automatic search below.
        regNo = arguments?.getString("registration_no","")
        requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    CommonUtils.hideKeyboard(activity)
                }
            }
        // Only the keyboard's search action triggers a lookup and is consumed; any other action
        // returns false.
        requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchRegNumber()
                CommonUtils.hideKeyboard(activity)
                return@setOnEditorActionListener true
            }
            false
        }


        val phoneRV = requireView().findViewById<RecyclerView>(R.id.regNoList)
        phoneRV.layoutManager = LinearLayoutManager(activity)
        phoneRV.adapter = carListAdapter
        // With a preset number, the field is filled and searched at once, and the manual search
        // button is hidden.
        if (!regNo.isNullOrEmpty()) {
            requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).setText(regNo)
            searchRegNumber()
            requireView().findViewById<Button>(R.id.btnRegNo).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.btnRegNo).setOnClickListener(this)
    }

    private fun searchRegNumber() {
        val regNo = requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).text
        // Blank input only shows a toast and sends no request.
        if (!regNo.isNullOrEmpty()) {
            // The list is emptied before each request because the observer appends results with
            // addAll; without this, results from successive searches would pile up.
            carList.clear()
            carListAdapter.updateList(carList)
            requireView().findViewById<Button>(R.id.btnRegNo).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.pbRegNoSearchRN).visibility = View.VISIBLE
            val regNo = requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).text.toString()

            reggNoFilterViewModel.getRegNoList(regNo, selectedFleet?.id)
        } else {
            CommonUtils.showToast(activity, getString(R.string.error_registration_no))
        }
    }

    private fun setObserver() {
        // Every result, success or failure, hides the progress bar first.
        reggNoFilterViewModel.getRegNoList().observe(this , EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbRegNoSearchRN).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as List<Car>?)?.let { carsList ->
                        when(carsList.size){
                            // With no matches, the button returns for another try, and the event
                            // carries a null car plus the typed text. The dialog stays open.
                            0 -> {
                                requireView().findViewById<Button>(R.id.btnRegNo).visibility = View.VISIBLE
                                EventBus.getDefault().post(RegNoSelectedEvent(null, requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).text.toString()))
                                CommonUtils.showToast(activity, getString(R.string.no_data_found))
                            }
                            else -> {
                                requireView().findViewById<RecyclerView>(R.id.regNoList).visibility = View.VISIBLE
                                carList.addAll(carsList)
                                carListAdapter.updateList(carList)

                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    // On failure only the message is shown, and the search button stays hidden.
                    CommonUtils.showToast(activity,it.errorMessage)
                }
            }
        })
    }

    private fun setCancelButtonListener() {
        requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).requestFocus()

        requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).setOnTouchListener { _, event ->
            val drawableRight = 2
            val editText = requireView().findViewById<AppCompatEditText>(R.id.regNoFilter)
            if (event.action == MotionEvent.ACTION_UP) {
                // A release counts as a tap on the icon when it lands within the icon's width of
                // the field's right edge, e.g. right 1000 and icon width 48 accept rawX ≥ 952.
                if (event.rawX >= editText.right - editText.compoundDrawables[drawableRight].bounds.width()) {
                    // On an empty field the icon closes the dialog; otherwise it clears the text
                    // and the results and shows the button again.
                    if(editText.text.toString().isEmpty()) dismiss()
                    else {
                        editText.setText("")
                        requireView().findViewById<Button>(R.id.btnRegNo).visibility = View.VISIBLE
                        carList.clear()
                        carListAdapter.updateList(carList)
                    }
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btnRegNo -> {
                searchRegNumber()
            }
        }
    }

    /**
     * extra is cast to Car, and the event pairs it with the text currently in the field.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        this@RegistrationNumberFilter.dismiss()
        EventBus.getDefault().post(RegNoSelectedEvent((extra as Car),requireView().findViewById<AppCompatEditText>(R.id.regNoFilter).text.toString()))
    }
}
