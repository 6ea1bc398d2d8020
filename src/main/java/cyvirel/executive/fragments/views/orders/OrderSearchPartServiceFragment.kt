/*
 * Searches parts and services for an order and lets the user pick one, or pick a whole package
 * instead. Text typed in the search bar is debounced and sent to the activity-shared
 * OrderViewModel. Insurance orders go to its insurance search and all other orders go to the part
 * and service search. Results come back through LiveData observers, which refill the list sorted
 * by selIndex. Tapping a result replaces this screen with the sub part screen, passing on the
 * order context in a bundle. Tapping one of the three package placeholders loads that package,
 * converts its services into priced SelectedServiceModel rows, posts them on EventBus and closes
 * this screen.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.SearchPartServiceAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.PackageSelectedEvent
import cyvirel.executive.models.eventbus.ServiceNameChangedEvent
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.PackageDetailsModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.models.orders.response.Service
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

import java.util.Collections

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OrderSearchPartServiceFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * Backing list handed to the adapter; the service observer clears and refills this same
     * instance, so the adapter never needs a new list.
     */
    private lateinit var servicesList:ArrayList<Service>
    private lateinit var serviceListAdapter: SearchPartServiceAdapter
    /**
     * Taken from arguments, but replaced by carId whenever an "open" argument is present; it is
     * passed to the insurance search and the package lookup.
     */
    lateinit var packageCarId:String
    /**
     * Koin's sharedViewModel scopes the view model to the host activity, so its LiveData is shared
     * with other fragments of that activity.
     */
    private val orderViewModel:OrderViewModel by sharedViewModel()
    /**
     * Compared against AppENUM constants to choose between the insurance and non-insurance paths
     * in search, click handling and package pricing.
     */
    var orderType:String = ""
    private var fromJobCard:Boolean = false
    /**
     * Kept as a string but parsed with toInt for the insurance search; an empty value from
     * arguments is replaced by "0" so that parse has a number.
     */
    var carId = "0"
    private lateinit var serviceName:String
    private var model: OrderModel?=null
    private lateinit var fleetDealId:String
    private lateinit var garageId:String
    private lateinit var fleetType:String
    private lateinit var isIgst:String
    /**
     * Holds the latest search coroutine so that a newer edit, or the view being destroyed, can
     * cancel one that is still waiting.
     */
    private var searchJob: Job? = null
    /**
     * A non-null value makes packageCarId follow carId and makes the next screen go into
     * R.id.fragment_container instead of R.id.fragmentContainer.
     */
    private var from: String? = null
    lateinit var orderId:String
    private var sourceId: String? = ""

    /**
     * Sorts ascending by selIndex, treating null as 0; for example selIndex values 3, null and 1
     * come out in the order null, 1, 3.
     */
    private lateinit var comparator: Comparator<Service>

    /**
     * Arguments are read first because every later step uses the lateinit fields they fill.
     * Observers are registered before the first search is launched, so its result is received.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, bundle: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, bundle)
        servicesList = ArrayList()
        comparator = Comparator { lhs, rhs ->
            (lhs.selIndex ?: 0).compareTo(rhs.selIndex ?: 0)
        }
        // The let block ends in an if without else, so it yields Unit, and the run branch runs
        // only when the fragment has no arguments bundle.
        arguments?.let {
            model = requireArguments().getParcelable(AppENUM.DATA)
            orderType = requireArguments().getString("order_type", "0")
            sourceId = requireArguments().getString("source_id", "")
            carId = requireArguments().getString("car_id","0")
            from = requireArguments().getString("open", null)
            packageCarId = requireArguments().getString("package_car_id","0")
            // Only the string "1" counts as coming from a job card.
            fromJobCard = requireArguments().getString("job_card","0")=="1"
            // A missing name defaults to the literal string "null", which the checks below treat
            // the same as an empty name.
            serviceName = requireArguments().getString("service_name","null")
            fleetDealId = requireArguments().getString("fleet_deal_id","0")
            garageId = requireArguments().getString("garage_id","0")
            fleetType = requireArguments().getString("fleet_type","0")
            isIgst = requireArguments().getString("is_igst","0")
            orderId = requireArguments().getString("order_id","0")
            if(from!=null){
                packageCarId = carId
            }
            if(carId.isEmpty()){
                carId = "0"
            }
            if(fleetDealId.isEmpty()){
                fleetDealId = "0"
            }
        }?:run {
            activity?.supportFragmentManager?.popBackStack()
        }
        // Accessories orders hide the package section entirely.
        if (orderType == AppENUM.ACCESSORIES_TYPE_NAME) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_packages).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_packages).visibility = View.VISIBLE
        }
        serviceListAdapter = SearchPartServiceAdapter(servicesList,this, orderType)
        setObserver()
        setPackageDetailsObserver()
        if(orderType!=AppENUM.OrderTypeENUM.INSURANCE_STR){
            // A prefilled service name hides the package shortcuts; with no name the user can
            // choose a package instead of searching.
            if(serviceName.isNotEmpty()&&serviceName!="null"){
                requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.GONE
            }else {
                requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.VISIBLE
            }
            // Runs the first search right away with the prefilled name, sending "null" in place of
            // an empty name. Insurance orders get no initial search.
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.searchServicePartNames(
                    if(serviceName.isEmpty()) "null"
                    else serviceName,
                    orderId,
                    orderType)
            }
        }else{
            requireView().findViewById<AppCompatTextView>(R.id.tvPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).visibility = View.GONE
        }
        // The text is set before the TextWatcher is attached, so prefilling does not start a
        // second, debounced search.
        if(serviceName.isNotEmpty()&&serviceName!="null")
            requireView().findViewById<EditText>(R.id.searchBar).setText(serviceName)
        requireView().findViewById<EditText>(R.id.searchBar).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Cancelling before relaunching makes this a debounce: only an edit followed by
                // 500 ms of quiet reaches the search or the event post.
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    s?.let {
                        // debounce typing before searching
                        delay(500)
                        if(orderType!=AppENUM.OrderTypeENUM.INSURANCE_STR){
                            orderViewModel.searchServicePartNames(
                                if(s.toString().isEmpty()) "null"
                                else s.toString(),
                                orderId,
                                orderType)
                        }else{
                            // carId and fleetDealId must hold integer text here, since toInt is
                            // called on them.
                            orderViewModel.searchInsurance(
                                if(s.toString().isEmpty()) "null"
                                else s.toString(),
                                carId.toInt(),
                                fleetDealId.toInt(),
                                packageCarId)
                        }
                        // Posted after the search call on every settled edit, carrying "null" when
                        // the bar is empty, so listeners track the current query.
                        EventBus.getDefault().post(ServiceNameChangedEvent(if(s.toString().isEmpty()) "null"
                        else s.toString()))
                    }
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.partsServicesList).also {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = serviceListAdapter
        }
        // The fragment is the click listener for these five views, and onClick tells them apart by
        // id.
        requireView().findViewById<ImageButton>(R.id.clearSearch).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).setOnClickListener(this)
    }

    /**
     * Stops a pending debounced search once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchJob?.cancel()
    }

    /**
     * Only clicks whose extra data is a Service act; the bundle copies the item's ids and this
     * screen's order context for the sub part screen.
     */
    override fun onRecyclerItemClicked(view: View?, pos: Int, extraData: Any?) {
        (extraData as? Service)?.let { item ->
            val bundle = Bundle()
            // For non-insurance orders this title is replaced below by the part name.
            bundle.putString("title", item.insuranceName)
            bundle.putString("order_type",orderType)
            item.cpmId?.let {
                bundle.putInt("cpm_id", it)
            }
            bundle.putBoolean("job_card",fromJobCard)
            bundle.putBoolean("is_igst",isIgst=="1")
            if(orderType==AppENUM.OrderTypeENUM.INSURANCE_STR){
                bundle.putString("name",item.partName)
            }else {
                bundle.putString("name", item.partName)
            }
            bundle.putString("gm_num",item.gmNum)
            bundle.putInt("sub_cat_id",item.sub_cat_id)
            bundle.putInt("cat_id",item.cat_id)
            // Non-insurance orders also pass garage and deal ids along.
            if(orderType!=AppENUM.OrderTypeENUM.INSURANCE.toString()){
                bundle.putString("title", item.partName)
                bundle.putString("garage_id",garageId)
                bundle.putString("deal_id",fleetDealId)
            }
            bundle.putString("job_card",arguments?.getString("job_card","0")?:"")
            bundle.putString("car_id", carId)
            bundle.putString("open", from)
            bundle.putString("event_bus_msg",arguments?.getString("event_bus_msg","")?:"")
            bundle.putString("order_id",orderId)
            bundle.putParcelable(AppENUM.DATA, model)
            // This screen is popped before the sub part screen is added, so going back skips the
            // search.
            popBackStack()
            FragmentTransactionUtil.addFragmentUtil(
                activity,
                FragmentFactory.fragment("ORDER_SUB_PART_SERVICE", bundle),
                true,
                if(from!=null)R.id.fragment_container
                else R.id.fragmentContainer)
        }
    }
    override fun handleBackPress(): Boolean {
        return super.handleBackPress()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_search_part_service
    }

    /**
     * Each branch compares the clicked id with the id of a view looked up again from the layout.
     */
    override fun onClick(view: View) {
        when(view.id){
            requireView().findViewById<ImageButton>(R.id.clearSearch).id->{
                // With an empty bar, the clear button posts an empty name and closes the screen.
                // With text, it only clears the bar, which goes through the TextWatcher and
                // searches with "null".
                if(requireView().findViewById<EditText>(R.id.searchBar).text.toString().isEmpty()){
                    EventBus.getDefault().post(ServiceNameChangedEvent(""))
                    activity?.supportFragmentManager?.popBackStack()
                }else{
                    requireView().findViewById<EditText>(R.id.searchBar).setText("")
                }
            }
            // Clears the bar, so the watcher reruns the search.
            requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).id->{
                requireView().findViewById<EditText>(R.id.searchBar).setText("")
            }
            requireView().findViewById<AppCompatTextView>(R.id.basicPackagePlaceholder).id->{
                // The three placeholders map to package ids "1", "2" and "3".
                getPackageDetail("1")
            }
            requireView().findViewById<AppCompatTextView>(R.id.standardPackagePlaceholder).id->{
                getPackageDetail("2")
            }
            requireView().findViewById<AppCompatTextView>(R.id.comprehensivePackagePlaceholder).id->{
                getPackageDetail("3")
            }
        }
    }

    /**
     * Shows the loader, which the package observer hides on either result; carId, packageCarId,
     * garageId and fleetDealId come from this screen's arguments.
     */
    private fun getPackageDetail(packageId: String) {
        showLoader()
        orderViewModel.getPackageDetails(
            packageId,
            carId,
            "1",
            packageCarId,
            garageId,
            fleetDealId
        )
    }

    /**
     * Observes with the fragment as lifecycle owner; every result hides the loader first.
     */
    private fun setObserver(){
        orderViewModel.serviceListLiveData.observe(this,EventObserver{
            hideLoader()
            if(it is ResultState.Success){
                (it.data as? List<Service>)?.let {
                    // The received list is sorted in place before being copied into servicesList.
                    Collections.sort(it, comparator)
                    servicesList.clear()
                    servicesList.addAll(it)
                    serviceListAdapter.notifyDataSetChanged()
                    // The refresh text shows only when the search returned nothing.
                    if(it.isNotEmpty())
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility = View.GONE
                    else
                        requireView().findViewById<AppCompatTextView>(R.id.tvRefresh).visibility = View.VISIBLE

                }
            }else if (it is ResultState.Failure) {
                // Server messages are shown only when non-empty, and error code 105 opens the
                // session dialog.
                if (it.errorMessage.isNotEmpty())
                    CommonUtils.showToast(activity,it.errorMessage)
                if(it.errorCode==105){
                    showSessionDialog()
                }
            }
        })
    }

    private fun setPackageDetailsObserver(){
        orderViewModel.packageDetailsLiveData.observe(this,EventObserver{
            hideLoader()
            if (it is ResultState.Success) {
                // The successful result is cast straight to PackageDetailsModel.
                val model = it.data as PackageDetailsModel
                val list = ArrayList<SelectedServiceModel>()
                // With no package data the event still goes out, with id "0", an empty name and an
                // empty list.
                val packageId = model.packageData?.packageId ?: "0"
                val packageName = model.packageData?.packageName?: ""
                model.packageData?.let {
                    it.serviceList?.forEach { data ->
                        val serviceModel = SelectedServiceModel()
                        // Here "it" is the package data, so every row carries the package's own id
                        // and name.
                        serviceModel.packageId = it.packageId ?: "0"
                        serviceModel.packageName = it.packageName ?: ""
                        serviceModel.gmNum = data.gmNum ?: ""
                        serviceModel.serviceName = data.displayName ?: ""
                        serviceModel.serviceId = data.serviceId ?: ""
                        serviceModel.cpmId = data.cpmId
                        serviceModel.subCatId = data.subCatId
                        serviceModel.isBrandShow = data.brandEnable
                        serviceModel.is_miles_membership = data.is_miles_membership
                        serviceModel.catId = data.catId
                        serviceModel.hsnCode = data.hsnCode ?: ""
                        serviceModel.quantity = data.quantity ?: "1.0"
                        serviceModel.workDone = data.workDone ?: "0"
                        serviceModel.workDoneName = data.workDoneName ?: ""
                        serviceModel.crMaxPrice = data.crMaxPrice ?: "0"
                        serviceModel.taxRate = data.taxAmount ?: "0"
                        serviceModel.isLabour = data.isLabour ?: "0"
                        // The percent difference is copied only for non-insurance orders whose
                        // fleetType is "1".
                        if(orderType != AppENUM.OrderTypeENUM.INSURANCE_STR && fleetType == "1") {
                            serviceModel.percentDifference = data.percentDifference ?: "0.0"
                        }
                        // Total is labour plus material times quantity, with missing values as 0;
                        // labour 100, material 50 and quantity 2 give 200.0.
                        serviceModel.total = (
                                (data.labourCost?.toDouble() ?: 0.0) +
                                        ((data.materialCost?.toDouble() ?: 0.0) *
                                                (data.quantity?.toDouble() ?: 0.0))).toString()
                        // Treats the total as tax inclusive: 200 at rate 18 gives 100 × 200 / 118
                        // ≈ 169.49 taxable, so the tax is about 30.51.
                        val taxableAmount = (100 * (serviceModel.total!!.toDouble() /
                                (100 + (serviceModel.taxRate?.toDouble() ?: 0.0))))
                        serviceModel.taxAmount = (serviceModel.total!!.toDouble() - taxableAmount).toString()
                        // Unit price is total divided by quantity, 200 / 2 = 100.0; with no
                        // quantity the price stays unset.
                        data.quantity?.let { quant ->
                            serviceModel.price = ((serviceModel.total!!.toDouble()) / quant.toDouble()).toString()
                        }
                        serviceModel.taxableAmount =  taxableAmount.toString() //subtotal
                        serviceModel.partNo = ""
                        // Package rows are added already checked, approved and tax inclusive, with
                        // no discount or part number.
                        serviceModel.isChecked = "1"
                        serviceModel.isApproved = "1"
                        serviceModel.isGarageChecked = "true"
                        serviceModel.inclusiveOfTax = "1"
                        serviceModel.brand = data.brand ?: ""
                        serviceModel.discount = "0"
                        // IGST orders put the whole tax into igstAmount. Otherwise rate and amount
                        // are split evenly: rate 18 and tax 30.51 give 9 and about 15.25 each for
                        // CGST and SGST.
                        if (isIgst=="1") {
                            serviceModel.cgstRate = "0"
                            serviceModel.sgstRate = "0"
                            serviceModel.cgstAmount = "0.0"
                            serviceModel.sgstAmount = "0.0"
                            serviceModel.igstAmount = serviceModel.taxAmount ?: "0.0"

                        }else{
                            serviceModel.cgstRate = ((serviceModel.taxRate?.toDouble() ?: 0.0) / 2.0).toString()//cgst
                            serviceModel.sgstRate = ((serviceModel.taxRate?.toDouble() ?: 0.0) / 2.0).toString()//sgst
                            serviceModel.cgstAmount = ((serviceModel.taxAmount?.toDouble() ?: 0.0) / 2.0).toString()//cgst
                            serviceModel.sgstAmount = ((serviceModel.taxAmount?.toDouble() ?: 0.0) / 2.0).toString()//sgst
                            serviceModel.igstAmount = "0.0" //igst
                        }
                        list.add(serviceModel)
                    }
                }
                // The priced rows go out in a single PackageSelectedEvent, and the screen closes
                // so whoever receives it can take over.
                EventBus.getDefault().post(PackageSelectedEvent(packageId, packageName, list))
                activity?.supportFragmentManager?.popBackStack()
            } else if (it is ResultState.Failure) {
                // Failures show a generic message instead of the server's text, and code 105 also
                // opens the session dialog.
                CommonUtils.showToast(activity,getString(R.string.sorry_error_occurred))
                if(it.errorCode==105){
                    showSessionDialog()
                }
            }
        })
    }
}
