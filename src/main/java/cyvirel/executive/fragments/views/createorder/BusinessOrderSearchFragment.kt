/*
 * Loads the cars of one fleet, lists them, filters them by registration number as the user types,
 * and posts EventBus events when a car is tapped or the add button is pressed. When the view is
 * created, the lists and adapter are built, the listeners and the result observer are registered,
 * and only then is the list requested using the fleet id from the arguments. The observer replaces
 * carsList with the loaded data, and each text change rebuilds the shown list from it.
 * filteredList is a shared buffer that is cleared before each filter pass.
 */
package cyvirel.executive.fragments.views.createorder

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.createorder.BusinessOrderCarListAdapter
import cyvirel.executive.fragments.viewmodel.BusinessOrderSearchViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.BusinessCarAddEvent
import cyvirel.executive.models.eventbus.BusinessCarSelectedEvent
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BusinessOrderSearchFragment : BaseFragment(), RecyclerItemClickListener  {

    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the host activity and shared
     * with other fragments of that activity.
     */
    private val businessOrderViewModel: BusinessOrderSearchViewModel by sharedViewModel()
    private lateinit var carsList :ArrayList<Car>
    /**
     * Reused by every filter pass. filterList appends to it and returns this same instance, so
     * after the first edit filteredCarList and filteredList are the same list.
     */
    private lateinit var filteredList :ArrayList<Car>
    private lateinit var filteredCarList :ArrayList<Car>
    private lateinit var carsListAdapter :BusinessOrderCarListAdapter
    private lateinit var selectedFleet:FleetDetails

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_business_order_search
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        carsList = ArrayList()
        filteredList = ArrayList()
        filteredCarList = ArrayList()
        // The adapter starts with the empty list. When carsList is later reassigned, data reaches
        // the adapter only through updateList.
        carsListAdapter = BusinessOrderCarListAdapter(carsList, this)
        initializeEventListener()
        initializeObserver()
        initializeCarsList()
        // The FLEET argument is required. If it is missing, the !! throws NullPointerException
        // before any request is made.
        selectedFleet = arguments?.getParcelable(CreateOrderKey.FLEET)!!
        showLoader()
        businessOrderViewModel.getCarList(selectedFleet.id)
    }

    private fun initializeEventListener() {

        // Tapping the drawable on the right of the search bar clears the query
        requireView().findViewById<AppCompatEditText>(R.id.searchBarBusinessOrder).setOnTouchListener(
            OnTouchListener { _, event ->
                val searchBar = requireView().findViewById<AppCompatEditText>(R.id.searchBarBusinessOrder)

                if (event.action == MotionEvent.ACTION_UP) {
                    // A touch counts as a tap on the right drawable when its x is at or beyond the
                    // right edge minus the drawable's width. For example, with right 1000 and
                    // width 60, any rawX of 940 or more clears the text. Returning true consumes
                    // the event.
                    if (event.rawX >= searchBar.right - searchBar.compoundDrawables[DRAWABLE_RIGHT].bounds.width()) {
                        searchBar.setText("")
                        return@OnTouchListener true
                    }
                }
                // Any other touch is not consumed, so the EditText still handles focus and cursor
                // placement.
                false
            })

        requireView().findViewById<AppCompatEditText>(R.id.searchBarBusinessOrder).addTextChangedListener(object  :TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {

                // This clear is required because filterList appends into filteredList. Without it,
                // matches would pile up across keystrokes.
                filteredList.clear()
                filteredCarList = filterList(editable.toString())
                carsListAdapter.updateList(filteredCarList)

            }
        })

        requireView().findViewById<AppCompatImageView>(R.id.addBusinessOrder).setOnClickListener {

            EventBus.getDefault()
                .post(BusinessCarAddEvent({requireView().findViewById<AppCompatEditText>(R.id.searchBarBusinessOrder)?.text?.toString() ?: ""}.invoke()))
        }
    }

    private fun filterList(filterString:String):ArrayList<Car>{

        for (car in carsList){

            // This is a case-insensitive substring match, so "ab12" matches "KA01AB1234". Cars
            // whose registrationNo is null never match. An empty query matches every car that has
            // a registration.
            if (car.registrationNo?.contains(filterString, true) == true){
                filteredList.add(car)
            }
        }

        return filteredList
    }

    private fun initializeCarsList(){
        val carListView = requireView().findViewById<RecyclerView>(R.id.businessOrderList)
        carListView.layoutManager = LinearLayoutManager(activity)
        carListView.adapter = carsListAdapter
    }

    private fun initializeObserver(){

        // Results are observed with the fragment as lifecycle owner. The loader is hidden on every
        // outcome.
        businessOrderViewModel.getCarList().observe(this, EventObserver{

            hideLoader()

            when(it){

                is ResultState.Success -> it.data?.let {data->

                    carsList = data as ArrayList<Car>

                    // An empty success shows a toast and leaves the adapter as it was. carsList is
                    // still replaced, so later filtering finds nothing.
                    if (carsList.size == 0){

                        CommonUtils.showToast(activity, getString(R.string.no_data_found))

                    } else {
                        // Until the first text change, filteredCarList refers to the full list
                        // itself.
                        filteredCarList = carsList
                        carsListAdapter.updateList(carsList)
                    }

                } ?: kotlin.run {
                    // Reached when a success carries null data.
                    CommonUtils.showToast(activity, getString(R.string.no_data_found))}

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

        // This assumes the adapter passes the clicked Car as extra. Any other type makes the cast
        // throw ClassCastException.
        EventBus.getDefault()
            .post(BusinessCarSelectedEvent(extra as Car))
    }

    companion object {
        /**
         * This is the index of the right drawable in compoundDrawables, which Android orders left,
         * top, right, bottom.
         */
        const val DRAWABLE_RIGHT = 2
    }

    /**
     * Holds shared key and value constants. Because the constructor is private and throws, the
     * class can never be instantiated.
     */
    abstract class CreateOrderKey {

        private constructor() {
            throw IllegalStateException("")
        }

        companion object {
            const val APP_ORDER = "app"
            const val CAR = "car"
            const val CAR_ID = "car_id"
            const val COMPLETE = "complete"
            const val COUNT_TYPE = "count_type"
            const val CR_ID = "cr_id"
            const val END_DATE = "end_date"
            const val FILTER_DATA = "filter_data"
            const val FILTER_TYPE = "filter_type"
            /**
             * This key names the FleetDetails parcelable read from the arguments when the view is
             * created.
             */
            const val FLEET = "FLEET"
            const val CYVIREL = "cyvirel"
            const val HAS_GARAGE = "has_garage"
            const val LEAD_ID = "LEAD_ID"
            const val LIMIT = "limit"
            const val NAME = "NAME"
            const val ODOMETER_READING = "odometer_reading"
            const val OFFSET = "offset"
            const val OPEN_JOBS = "open_jobs"
            const val ORDER_DETAIL = "order_detail"
            const val ORDER_FROM = "ORDER_FROM"
            const val ORDER_ID = "order_id"
            const val ORDER_MODEL = "ORDER_MODEL"
            const val ORDER_OF = "ORDER_OF"
            const val PERSONALIZED = "personalized"
            const val REG_NUMBER = "registration_number"
            const val SEARCH_REG = "search_reg"
            const val START_DATE = "start_date"
            const val TRUE = true
            const val TYPE = "type"
            const val TYPE_ONE = 1
            const val TYPE_ZERO = 0
            const val VERSION = "version"
            const val WALKIN_NUM = 1000
        }
    }
}
