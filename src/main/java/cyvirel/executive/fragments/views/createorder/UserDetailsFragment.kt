/*
 * Lists the users linked to a car while an order is being created and lets the executive pick one
 * or add a new one. On setup it reads the car, fleet and registration number from its arguments,
 * registers the view model observers and then either requests users by registration number or
 * opens the add-user dialog straight away. List results fill one list that the adapter shares; an
 * empty result or a failure opens the add-user dialog instead. A user added in that dialog comes
 * back as a UserAddedEvent, which triggers a combined user-and-car save whose returned user is
 * appended to the list. Tapping a row or Next posts a CarUserSelectedEvent carrying the chosen
 * user and selectedCar.
 */
package cyvirel.executive.fragments.views.createorder

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.createorder.CreateOrderUserListAdapter
import cyvirel.executive.fragments.viewmodel.UserDetailsViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.createorder.SaveUserAndCar
import cyvirel.executive.models.eventbus.CarUserSelectedEvent
import cyvirel.executive.models.eventbus.UserAddedEvent
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

class UserDetailsFragment : BaseFragment(), RecyclerItemClickListener {

    private val retailOrderUserDetailsViewModel: UserDetailsViewModel by lazy {
        getViewModel<UserDetailsViewModel>()
    }

    private lateinit var orderListAdapter: CreateOrderUserListAdapter

    /**
     * The adapter gets this same instance, so positions reported by the adapter index straight
     * into it; results are appended and never cleared.
     */
    private lateinit var carUserList: ArrayList<CarUser>

    private var carId: String? = ""

    /**
     * Sent as car_type_id on save only when it is non-null.
     */
    private var carTypeId: String? = ""

    private lateinit var selectedFleet: FleetDetails

    private var regNo: String? = ""
    /**
     * Starts from the SELECTED_CAR argument and is replaced by the car returned from a successful
     * save.
     */
    private var selectedCar:Car? = null



    override fun onFragmentViewHolderCreated(
        fragmentBaseViewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(fragmentBaseViewHolder, savedInstanceState)

        // Both the list and the adapter must exist before the observers and list setup use them.
        carUserList = ArrayList()
        orderListAdapter = CreateOrderUserListAdapter(carUserList, this)

        carId = arguments?.getString("car_id")
        carTypeId = arguments?.getString("car_type_id")
        selectedCar = arguments?.getParcelable("SELECTED_CAR")
        // The `!!` throws if no FLEET argument was passed, and saveUserAndCar later reads
        // selectedFleet.id.
        selectedFleet = arguments?.getParcelable("FLEET")!!
        regNo = arguments?.getString("reg_no")
        // Observers are registered before any request is made, so the first result has a listener.
        setObserver()
        // Lookup key priority: a reg_no argument wins; otherwise the registration number of
        // SELECTED_CAR is used; with neither, no lookup runs.
        if (regNo != null) {
            getCarUser()
        } else {
            if (selectedCar != null) {
                getCarUser(selectedCar!!.registrationNo)
            } else {
                // Neither a registration number nor a car is known: open the add-user screen
                val bundle = Bundle()
                // leadModel is forwarded only when present, while mobile is always put, possibly
                // as null.
                if (arguments?.getParcelable<LeadModel>("leadModel") != null)
                    bundle.putParcelable("leadModel", requireArguments().getParcelable("leadModel"))
                bundle.putString("mobile", requireArguments().getString("mobile"))
                val addUserFragment =
                    FragmentFactory.fragment("ADD_USER_FRAGMENT", bundle)
                addUserFragment?.show(parentFragmentManager, addUserFragment.javaClass.name)
            }
        }
        initializeEventListener()
    }

    private  fun getCarUser(regNo: String?) {
        showLoader()
        retailOrderUserDetailsViewModel.getCarUserList(regNo)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attaches the adapter built in onFragmentViewHolderCreated to the RecyclerView.
        initializeUserList()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reatil_order_user
    }
    private  fun getCarUser() {
        showLoader()
        // Uses the regNo field taken from the reg_no argument, unlike the overload above that
        // takes the car's number.
        retailOrderUserDetailsViewModel.getCarUserList(regNo)
    }
    private fun setObserver() {
        retailOrderUserDetailsViewModel.getCarUserList().observe(this, EventObserver {
            // Success with data appends users, success with an empty list opens the add-user
            // dialog, null data only shows a toast, and a failure both opens the dialog and shows
            // the error.
            when (it) {
                is ResultState.Success -> {
                    // Inside this lambda carUserList names the response list, which shadows the
                    // field; the field is reached as this.carUserList.
                    it.data?.let { carUserList ->
                        val userList = carUserList as List<CarUser>
                        if (userList.isNotEmpty()) {
                            this.carUserList.addAll(carUserList)
                            orderListAdapter.updateList(this.carUserList)
                            // Counts the response, not the accumulated list: one returned user
                            // shows Next, two or more hide it.
                            if (carUserList.size == 1) {
                                requireView().findViewById<AppCompatButton>(R.id.next)
                                    .visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<AppCompatButton>(R.id.next)
                                    .visibility = View.GONE
                            }
                        } else {
                            val bundle = Bundle()
                            if (requireArguments().getParcelable<LeadModel>("leadModel") != null)
                                bundle.putParcelable("leadModel", requireArguments().getParcelable("leadModel"))
                            val addUserFragment =
                                FragmentFactory.fragment("ADD_USER_FRAGMENT", bundle)
                            addUserFragment?.show(parentFragmentManager, addUserFragment.javaClass.name)
                        }
                    } ?: run {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                    // Success hides the loader only after handling; the failure branch hides it
                    // first.
                    hideLoader()
                }
                is ResultState.Failure -> {
                    hideLoader()
                    val bundle = Bundle()
                    if (requireArguments().getParcelable<LeadModel>("leadModel") != null)
                        bundle.putParcelable("leadModel", requireArguments().getParcelable("leadModel"))
                    val addUserFragment =
                        FragmentFactory.fragment("ADD_USER_FRAGMENT", bundle)
                    addUserFragment?.show(parentFragmentManager, addUserFragment.javaClass.name)
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }
            }
        })

        retailOrderUserDetailsViewModel.saveUserAndCar().observe(this, EventObserver {
            // Hides the loader for every save outcome before any branching.
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { saveUserAndCar ->
                        saveUserAndCar as SaveUserAndCar
                        // Stored before the user check, so the saved car is kept even if no user
                        // came back.
                        this.selectedCar = saveUserAndCar.car
                        val carUser = saveUserAndCar.user
                        if (carUser != null) {

                            // Copies the response user into a CarUser; its id becomes userId, the
                            // field the list rows work with.
                            val users = CarUser()
                            users.createdAt = carUser.createdAt
                            users.email = carUser.email
                            users.mobile = carUser.mobile
                            users.name = carUser.name
                            users.updatedAt = carUser.updatedAt
                            users.updatedAt = carUser.updatedAt
                            users.userId = carUser.id
                            Log.i("user_id1", carUser.id.toString())
                            this.carUserList.add(users)
                            orderListAdapter.updateList(this.carUserList)
                            // Here carUserList is the field, so Next shows only when the whole
                            // list now holds exactly one user, e.g. the first user saved after an
                            // empty lookup.
                            if (carUserList.size == 1) {
                                requireView().findViewById<AppCompatButton>(R.id.next)
                                    .visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<AppCompatButton>(R.id.next)
                                    .visibility = View.GONE
                            }
                        }
                    } ?: run {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }
            }
        })
    }

    private fun initializeEventListener() {
        requireView().findViewById<AppCompatButton>(R.id.addUser).setOnClickListener {
            // Opened with no bundle, so no leadModel or mobile is forwarded from this button.
            val addUserFragment = FragmentFactory.fragment("ADD_USER_FRAGMENT", null)
            addUserFragment?.show(parentFragmentManager, addUserFragment.javaClass.name)
        }
        requireView().findViewById<AppCompatButton>(R.id.next).setOnClickListener {
            // Always sends the first entry of the list with the current selectedCar, so it relies
            // on at least one user being present.
            EventBus.getDefault().post(CarUserSelectedEvent(carUserList[0],selectedCar))
        }
    }

    private fun initializeUserList() {
        requireView().findViewById<RecyclerView>(R.id.userList).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = orderListAdapter
        }
    }


    override fun onRecyclerItemClicked(view: View?, position: Int, item: Any?) {
        // position comes from the adapter, which holds this same list, so it picks the row that
        // was tapped.
        EventBus.getDefault().post(CarUserSelectedEvent(carUserList[position],selectedCar))
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is UserAddedEvent -> {
                CommonUtils.hideKeyboard(activity)
                // The keyboard is hidden before the save request starts its loader.
                saveUserAndCar(event.carUser)

            }
        }
    }

    /**
     * Builds the save request from the current fleet, the new user's contact details and the car
     * details in the arguments, then shows the loader; the saveUserAndCar observer handles the
     * result.
     */
    private fun saveUserAndCar(carUser: CarUser) {
        val hashMap = HashMap<String, Any?>()
        hashMap["fleet_id"] = selectedFleet.id
        hashMap["name"] = carUser.name
        hashMap["email"] = carUser.email
        hashMap["mobile"] = carUser.mobile
        // Read straight from the arguments each call; `!!` throws if the fragment has no
        // arguments.
        hashMap["registration_no"] = arguments!!.getString("reg_no")
        hashMap["odometer_reading"] = arguments!!.getString("odometer_reading")
        this.carTypeId?.let {
            hashMap["car_type_id"] = it
        }

        showLoader()
        retailOrderUserDetailsViewModel.saveUserAndCar(hashMap)
    }


}
