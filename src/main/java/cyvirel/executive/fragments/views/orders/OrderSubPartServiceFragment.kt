/*
 * Shows the work-done options for one service part, lets the user check some, and turns the
 * checked ones into SelectedServiceModel entries for an estimate. On view creation it reads the
 * fragment arguments and registers observers on the activity-shared OrderViewModel. It then asks
 * for the sub-part details through either the insurance call or the regular call. The matching
 * observer appends the WorkDone results to the list behind the RecyclerView. Pressing add builds
 * the selected models. If any of them has brands and the screen was not opened from
 * EstimateCalculatorFragment, a brand selection screen opens with them; otherwise they are posted
 * as a SubPartUpdateEvent and popBackStack() is called.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.SubOrderAdapter
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.estimateCalculator.EstimateCalculatorFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.jobcard.WorkDone
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OrderSubPartServiceFragment: BaseFragment() , RecyclerItemClickListener, View.OnClickListener {
    /**
     * Scoped to the activity, so the same OrderViewModel instance is shared with other fragments
     * of that activity that ask for it the same way.
     */
    private val orderViewModel by sharedViewModel<OrderViewModel>(
        from = { activity as ViewModelStoreOwner},
    )
    private lateinit var subOrderAdapter: SubOrderAdapter
    /**
     * First holds the "title" argument, which is shown in the header. It is then overwritten with
     * the "name" argument, which is what the request's service_name and every built model's
     * serviceName use.
     */
    private var partName = ""
    /**
     * Filled only by the two observers, which append to it; createEstimateAndSendModel reads the
     * isCheck flag of these items.
     */
    private var subOrderList : ArrayList<WorkDone> = ArrayList()
    /**
     * True only when the "job_card" argument is exactly "1". It selects the shorter model-building
     * path, which sets no price or tax fields.
     */
    private var fromJobCard = false
    /**
     * When true, the whole tax amount of a line goes to igstAmount; when false, it is split evenly
     * into cgst and sgst.
     */
    private var isIgst = false
    private var model: OrderModel? = null
    /**
     * The "open" argument; when it equals EstimateCalculatorFragment's simple name, the brand
     * selection screen is never opened.
     */
    private var from = ""
    private var cpmId = 0

    /**
     * Observers are registered before the request is fired, so the reply has a listener. Without
     * arguments nothing is loaded and the activity's back stack is popped, but the add and back
     * click listeners are still set.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragment.BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setObserver()
        setInsuranceObserver()
        arguments?.let {
            partName = it.getString("title","")
            requireView().findViewById<AppCompatTextView>(R.id.part_name).text = partName
            requireView().findViewById<RecyclerView>(R.id.work_done_list).apply {
                layoutManager = LinearLayoutManager(activity)
                // The adapter is built over subOrderList, which is still empty here. It is kept in
                // subOrderAdapter so the observers can notify it when rows arrive.
                adapter = SubOrderAdapter(subOrderList,it.getString("order_type",""),this@OrderSubPartServiceFragment). also {
                    subOrderAdapter = it
                }
            }
            fromJobCard =
                it.getString("job_card", "0") == "1"

            isIgst =
                it.getBoolean("is_igst", false)

            model =
                it.getParcelable<OrderModel>(
                    AppENUM.DATA
                )
            from =
                it.getString("open", "")
            partName =
                it.getString("name","")
            // Request body for the sub-part lookup. version is always 1, and service_name carries
            // the "name" argument, not the title.
            val dataJson: MutableMap<String, Any?> = HashMap<String, Any?>()
            dataJson["order_id"] =
                it.getString("order_id","")
            cpmId =
                it.getInt("cpm_id", 0)
            dataJson["gm_num"] =
                it.getString("gm_num","")
            dataJson["cpm_id"] = cpmId
            dataJson["cat_id"] =
                it.getInt("cat_id", 0)
            dataJson["sub_cat_id"] =
                it.getInt("sub_cat_id", 0)
            dataJson["version"] = 1
            dataJson["service_name"] =
                partName
            // Non-insurance orders also send garage_id, deal_id and car_id and go through
            // getSubPartDetail. Insurance orders send only the shared keys through
            // getSubPartDetailInsurance, so the reply arrives on the matching observer.
            if(it.getString("order_type") != AppENUM.OrderTypeENUM.INSURANCE_STR) {
                dataJson["garage_id"] =
                    it.getString("garage_id","")
                dataJson["deal_id"] =
                    it.getString("deal_id","")
                dataJson["car_id"] =
                    it.getString("car_id","")
                orderViewModel.getSubPartDetail(dataJson)
            }else{
                orderViewModel.getSubPartDetailInsurance(dataJson)
            }
            // The loader stays up until one of the observers calls hideLoader on success or on
            // failure.
            showLoader()
        }?:activity?.let {
            it.supportFragmentManager.popBackStack()
        }
        requireView().findViewById<AppCompatTextView>(R.id.add).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.icBack).setOnClickListener(this)
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

    }

    override fun getFragmentLayout(): Int {
        return R.layout.sub_part_list
    }

    /**
     * Compares the clicked view's id with the ids of the add button and the back icon, both looked
     * up in the current view.
     */
    override fun onClick(v: View) {
        when (v.id) {
            requireView().findViewById<AppCompatTextView>(R.id.add).id ->  {
                createEstimateAndSendModel()
            }
            requireView().findViewById<AppCompatImageView>(R.id.icBack).id ->  {
                activity?.let {
                    it.supportFragmentManager.popBackStack()
                }
            }
        }
    }

    /**
     * Handles the insurance lookup reply. On success the data is cast to a WorkDone list and
     * appended; on failure a fixed error string is shown instead of the server's message.
     */
    private fun setInsuranceObserver(){
        orderViewModel.subPartDetailInsuranceStatus.observe(this, EventObserver{
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // If the cast yields null, nothing is added and the list and adapter stay as
                    // they were.
                    val list = CommonUtils.validateCastList<WorkDone>(it.data)
                    list?.let {
                        subOrderList.addAll(list)
                        subOrderAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity,getString(R.string.sorry_error_occurred))
                }
            }

        })
    }
    /**
     * Handles the regular lookup reply the same way as the insurance observer, except that a
     * failure toast shows the ResultState's own errorMessage.
     */
    private fun setObserver(){
        orderViewModel.subPartDetailStatus.observe(this, EventObserver{
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                   val list = CommonUtils.validateCastList<WorkDone>(it.data)
                    list?.let {
                        val recyclerView = requireView().findViewById<RecyclerView>(R.id.work_done_list)
                        subOrderList.addAll(list)
                        subOrderAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity,it.errorMessage)
                }
            }
        })
    }

    /**
     * Walks subOrderList in order and builds one SelectedServiceModel per checked item, so mModel
     * keeps list order and each entry's index in mModel equals index. For example, checked items A
     * without brands, B with brands and C without brands get indices 0, 1 and 2, and position ends
     * as 1. An empty list, or a list with no checked item, leaves mModel empty and isBrand false,
     * so an empty list is posted in the event.
     */
    private fun createEstimateAndSendModel() {
        // index among checked items; position is the index of the last checked item with brands
        var index = -1
        var position = 0
        var isBrand = false
        val mModel = ArrayList<SelectedServiceModel>()
        if (!subOrderList.isNullOrEmpty()) {
            // The job card path copies only ids, names, brands and flags. Price, tax and approval
            // fields are not set here.
            if (fromJobCard) {
                for (it in subOrderList) {
                    if (it.isCheck) {
                        index++
                        val model1 = SelectedServiceModel()
                        model1.packageId = "0"
                        model1.packageName = ""
                        model1.serviceId = it.serviceId
                        model1.isServiceAdd = true
                        model1.warranty_service = it.warranty_service
                        model1.brandsList = it.brandsList
                        model1.isBrandShow = it.brand_enable
                        model1.is_miles_membership = it.is_miles_membership
                        // gmNum comes from the fragment arguments, not from the item, and is empty
                        // when that argument is missing.
                        model1.gmNum = arguments?.getString("gm_num","") ?: ""
                        model1.serviceName = partName
                        model1.catId = it.cat_id
                        model1.subCatId = it.sub_cat_id
                        model1.cpmId = it.cpm_id
                        model1.workDone = it.workDoneId ?: "0"
                        model1.crMaxPrice = it.maxCrPrice ?: "0"
                        // Falls back to the item's name when workDoneName is null or empty.
                        model1.workDoneName = if (it.workDoneName.isNullOrEmpty()) it.name else it.workDoneName
                        // The check ignores case and looks only at workDoneName, not at the
                        // fallback name. A null workDoneName therefore gives isLabour "1".
                        if (it.workDoneName.equals("replaced",true) || it.workDoneName.equals("Top-up",true)) {
                            model1.isLabour = "0"
                        } else {
                            model1.isLabour = "1"
                        }
                        if( !it.brandsList.isNullOrEmpty()){
                            isBrand = true
                            position = index
                        }
                        mModel.add(model1)
                    }
                }

            } else {
                // The regular path splits on inclusiveOfTax. A value of "0" means labourCost plus
                // materialCost is before tax; any other value means that sum already includes tax.
                for (workDone in subOrderList) {
                    if (workDone.isCheck) {
                        index++
                        if (workDone.inclusiveOfTax == "0"){   // exclusive service
                            val model1 = SelectedServiceModel().apply {
                                packageId = "0"
                                isServiceAdd = true
                                packageName = ""
                                serviceId = workDone.serviceId
                                brandsList = workDone.brandsList
                                warranty_service = workDone.warranty_service
                                gmNum = arguments?.getString("gm_num","") ?: ""
                                catId = workDone.cat_id
                                subCatId = workDone.sub_cat_id
                                cpmId = workDone.cpm_id
                                isBrandShow = workDone.brand_enable
                                is_miles_membership = workDone.is_miles_membership
                                serviceName = partName
                                hsnCode = workDone.hsnCode ?: ""
                                category_id = workDone.categoryId ?: ""
                                quantity = "1.0"
                                // A null workDoneId or crMaxPrice is stored as "0".
                                workDone.workDoneId?.let {
                                    this.workDone = it
                                }?: kotlin.run {
                                    this.workDone = "0"
                                }
                                workDone.crMaxPrice?.let {
                                    this.crMaxPrice = it
                                }?: kotlin.run {
                                    this.crMaxPrice = "0"
                                }
                                workDoneName = if (workDone.workDoneName.isNullOrEmpty()) workDone.name else workDone.workDoneName
                                taxRate = workDone.taxRate ?: ""
                                if (workDone.workDoneName.equals("replaced",true) || workDone.workDoneName.equals("Top-up",true)) {
                                    isLabour = "0"
                                } else {
                                    isLabour = "1"
                                }
                                percentDifference = workDone.percentDifference ?: "0.0"
                                total = ((workDone.labourCost?.toDouble() ?: 0.0) + (workDone.materialCost?.toDouble() ?: 0.0)).toString()
                                // With total 1000.0 and taxRate "18", taxAmount is 1000.0 * 0.18 =
                                // "180.0". price, insPayable, custPayable and taxableAmount all
                                // take the untaxed total.
                                taxAmount = ((total?.toDouble() ?: 0.0) * ((workDone.taxRate?.toDouble() ?: 0.0) / 100)).toString()
                                price = total.toString()
                                insPayable = total.toString()
                                custPayable = total.toString()
                                taxableAmount = total.toString()
                                partNo = ""
                                isChecked = "1"
                                isApproved = "1"
                                isGarageChecked = "true"
                                inclusiveOfTax = "1"
                                brand = workDone.brand ?: ""
                                discount = "0"
                                // In the IGST case the full taxAmount goes to igstAmount.
                                // Otherwise the rate and amount are halved: rate 18 and tax 180.0
                                // give cgst and sgst rates of "9.0" and amounts of "90.0" each.
                                if (this@OrderSubPartServiceFragment.isIgst) {
                                    cgstRate = "0"
                                    sgstRate = "0"
                                    cgstAmount = "0.0"
                                    sgstAmount = "0.0"
                                    igstAmount = taxAmount ?: "0.0"
                                } else {
                                    cgstRate = ((workDone.taxRate?.toDouble() ?: 0.0) / 2).toString()
                                    sgstRate = ((workDone.taxRate?.toDouble() ?: 0.0) / 2).toString()
                                    cgstAmount = ((taxAmount?.toDouble() ?: 0.0) / 2).toString()
                                    sgstAmount = ((taxAmount?.toDouble() ?: 0.0) / 2).toString()
                                    igstAmount = "0.0"
                                }
                                // Insurance orders start each line fully accepted by the surveyor
                                // and not yet accepted by the owner.
                                if(arguments?.getString("order_type") == AppENUM.OrderTypeENUM.INSURANCE_STR){
                                    surveyorAcceptancePct  = "100"
                                    surveyorAccepted = "1"
                                    ownerAccepted = "0"
                                }
                            }

                            // Each later checked item with brands overwrites position, so only the
                            // last one is remembered.
                            if( !workDone.brandsList.isNullOrEmpty()){
                                isBrand = true
                                position = index
                            }
                            mModel.add(model1)
                        }else{  // inclusive service
                            // Sets the same fields as the exclusive branch, except that
                            // category_id is not set and the tax is taken out of the total instead
                            // of added on top of it.
                            val model1 = SelectedServiceModel().apply {
                                isServiceAdd = true
                                packageId = "0"
                                packageName = ""
                                serviceId = workDone.serviceId
                                catId = workDone.cat_id
                                subCatId = workDone.sub_cat_id
                                cpmId = workDone.cpm_id
                                brandsList = workDone.brandsList
                                warranty_service = workDone.warranty_service
                                gmNum = arguments?.getString("gm_num","") ?: ""
                                serviceName = partName
                                hsnCode = workDone.hsnCode ?: ""
                                quantity = "1.0"
                                isBrandShow = workDone.brand_enable
                                is_miles_membership = workDone.is_miles_membership
                                workDone.workDoneId?.let {
                                    this.workDone = it
                                }?: kotlin.run {
                                    this.workDone = "0"
                                }
                                workDone.crMaxPrice?.let {
                                    this.crMaxPrice = it
                                }?: kotlin.run {
                                    this.crMaxPrice = "0"
                                }
                                workDoneName = if (workDone.workDoneName.isNullOrEmpty()) workDone.name else workDone.workDoneName
                                taxRate = workDone.taxRate ?: ""
                                if (workDone.workDoneName.equals("replaced",true) || workDone.workDoneName.equals("Top-up",true)) {
                                    isLabour = "0"
                                } else {
                                    isLabour = "1"
                                }
                                percentDifference = workDone.percentDifference ?: "0.0"
                                total = ((workDone.labourCost?.toDouble() ?: 0.0) + (workDone.materialCost?.toDouble() ?: 0.0)).toString()
                                // amount before tax, taken out of the tax-inclusive total
                                val taxableValue = 100 * ((total?.toDouble() ?: 0.0) / (100 + (workDone.taxRate?.toDouble() ?: 0.0)))
                                // For example, total 1180.0 with taxRate 18 gives taxableValue 100
                                // * 1180 / 118 = 1000.0 and taxAmount 180.0. With no taxRate the
                                // divisor is 100, so taxableValue equals total and taxAmount is
                                // 0.0.
                                taxAmount = ((total?.toDouble() ?: 0.0) - taxableValue).toString()
                                // As in the exclusive branch, price and the payable fields hold
                                // the pre-tax amount.
                                price = taxableValue.toString()
                                insPayable = taxableValue.toString()
                                custPayable = taxableValue.toString()
                                taxableAmount = taxableValue.toString()
                                partNo = ""
                                isChecked = "1"
                                isApproved = "1"
                                isGarageChecked = "true"
                                inclusiveOfTax = "1"
                                brand = workDone.brand ?: ""
                                discount = "0"
                                // Applies the same IGST or CGST/SGST split as the exclusive
                                // branch, here to the extracted tax.
                                if (this@OrderSubPartServiceFragment.isIgst) {
                                    cgstRate = "0"
                                    sgstRate = "0"
                                    cgstAmount = "0.0"
                                    sgstAmount = "0.0"
                                    igstAmount = taxAmount ?: "0.0"
                                } else {
                                    cgstRate = ((workDone.taxRate?.toDouble() ?: 0.0) / 2).toString()
                                    sgstRate = ((workDone.taxRate?.toDouble() ?: 0.0) / 2).toString()
                                    cgstAmount = ((taxAmount?.toDouble() ?: 0.0) / 2).toString()
                                    sgstAmount = ((taxAmount?.toDouble() ?: 0.0) / 2).toString()
                                    igstAmount = "0.0"
                                }
                                if(arguments?.getString("order_type") == AppENUM.OrderTypeENUM.INSURANCE_STR){
                                    surveyorAcceptancePct  = "100"
                                    surveyorAccepted = "1"
                                    ownerAccepted = "0"
                                }
                            }
                            if( !workDone.brandsList.isNullOrEmpty()){
                                isBrand = true
                                position = index
                            }
                            mModel.add(model1)
                        }
                    }
                }
            }
        }



        //send the request to next page
        if (isBrand && !from.equals(EstimateCalculatorFragment::class.simpleName)) {
            // Reached only when some checked item has brands and "open" is not
            // EstimateCalculatorFragment's simple name. The brand screen receives all built
            // models, the index of the last branded one and the event_bus_msg to pass on. It is
            // added through FragmentTransactionUtil with true passed, and this fragment is not
            // popped on this path.
            val bundle = Bundle()
            bundle.putParcelableArrayList(AppENUM.DATA, mModel)
            bundle.putInt("position", position)
            bundle.putString("event_bus_msg", arguments?.getString("event_bus_msg", "") ?: "")
            FragmentTransactionUtil.addFragmentUtil(
                activity,
                FragmentFactory.fragment(
                    "BRAND_SELECT_FRAGMENT",
                    bundle
                ),
                true,
                R.id.fragmentContainer
            )
        } else {
            // Otherwise the models are posted as a SubPartUpdateEvent tagged with the
            // event_bus_msg argument, or an empty string if it is absent, and then popBackStack()
            // is called.
            EventBus.getDefault().post(
                SubPartUpdateEvent(
                    arguments?.getString("event_bus_msg", "") ?: ""
                    ,  mModel
                )
            )
            popBackStack()
        }
    }
}
