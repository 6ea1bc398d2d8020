/*
 * Lets the user edit an existing mobile order: the order comes from the fragment arguments, its
 * items are listed in a RecyclerView, and a total is recalculated whenever items are added,
 * removed, resized or retyped. The list `orderItem` is shared by the adapter, the total and every
 * handler, and `mobilOrderModel.orderItems` is pointed at it after additions and removals.
 * Pressing update copies the model's items into an update request for the shared view model. The
 * observer registered first then hides the progress bar and, when the result succeeds with data,
 * notifies the target fragment and leaves. `getData` must run before `setAdapter` and
 * `setTotalAmountData`, since both read `orderItem`.
 */
package cyvirel.executive.fragments.views.mobileorders.mobileedit

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.incentiveScreen.IncentiveMetricsViewModel
import cyvirel.executive.fragments.views.mobileorders.MobilOrderModel
import cyvirel.executive.fragments.views.mobileorders.OrderItem
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import java.text.DecimalFormat
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MobileEditFragment : BaseFragment(), RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Koin's `sharedViewModel` resolves an instance scoped to the host activity, so other
     * fragments in that activity use the same view model.
     */
    private val incentiveMetricsViewModel: IncentiveMetricsViewModel by sharedViewModel()

    private lateinit var mobileScreenCardAdapter: MobilItemEditAdapter

    /**
     * The adapter receives this same list instance, so changing it and then calling a notify
     * method updates the screen; `addAll` in `getData` shares element references with the model's
     * list.
     */
    private lateinit var orderItem: ArrayList<OrderItem>

    private lateinit var itemOrderList: ArrayList<OrderItem>

    private var mobilOrderModel: MobilOrderModel? = null

    private var workShopId: Int? = 0

    private var mobilItems: List<OrderItem>? = null

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        // The observer is registered before any update can be sent, so a result is never missed.
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        setObserver()
        getData()
        setAdapter()
        setToolbarClick()
        setTotalAmountData()
        setOnClickListener()
    }

    private fun setOnClickListener() {
        val tvSelectVariant = requireView().findViewById<TextView>(R.id.tvSelectVariant)
        tvSelectVariant.setOnClickListener(this)
        val btnUpdate = requireView().findViewById<AppCompatTextView>(R.id.btnUpdate)
        btnUpdate.setOnClickListener(this)

    }

    /**
     * Sums variantSizeNumeric × taxAmount × quantity over all items; for example, size 2.5,
     * taxAmount 100 and quantity 2 give 500. An empty list gives 0.
     */
    private fun setTotalAmountData() {
        var totalAmount = 0.0
        for (i in orderItem) {
            val taxAmount = i.taxAmount
            val quantity = i.quantity
            val size = i.variantSizeNumeric
            totalAmount += size * taxAmount * quantity
        }
        val totalAmount1 = requireView().findViewById<TextView>(R.id.totalAmount)
        // "##.##" keeps at most two decimals and drops trailing zeros: 500.0 shows as "500" and
        // 1234.5 as "1234.5".
        totalAmount1.text = String.format(
            getString(R.string.total_amount),
            DecimalFormat("##.##").format(totalAmount)
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnUpdate -> {
                requireView().findViewById<ProgressBar>(R.id.pbMobilOrder).visibility = View.VISIBLE
                // After an add or a remove this is `orderItem` itself; before that, its elements
                // are the same objects, so size and type edits are included either way.
                mobilItems = mobilOrderModel?.orderItems
                val mobilOrderUpdate = MobilOrderModelUpdate()
                // A fresh list on each press keeps repeated presses from piling up items.
                itemOrderList = ArrayList<OrderItem>()
                mobilOrderUpdate.orderId = mobilOrderModel?.orderId
                // Only the fields below are copied into each new item.
                mobilItems?.forEach {
                    val mobilItem = OrderItem()
                    mobilItem.id = it.id
                    mobilItem.pricePerUnit = it.pricePerUnit
                    mobilItem.quantity = it.quantity
                    mobilItem.taxAmount = it.taxAmount
                    mobilItem.taxRate = it.taxRate
                    mobilItem.totalPrice = it.totalPrice
                    mobilItem.variantName = it.variantName
                    mobilItem.variantSize = it.variantSize
                    mobilItem.variantSizeNumeric =  it.variantSizeNumeric
                    mobilItem.variantType = it.variantType
                    mobilOrderUpdate.items_to_be_ordered
                    itemOrderList.add(mobilItem)
                }
                mobilOrderUpdate.items_to_be_ordered = itemOrderList
                // The progress bar shown above is hidden again by the observer in `setObserver`.
                incentiveMetricsViewModel.hitUpdateMobilOrder(mobilOrderUpdate)

            }
            R.id.tvSelectVariant -> {
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_VARIANT")
                val fragment = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                // If `FragmentFactory` returns null, the safe call skips showing any dialog.
                fragment?.show(parentFragmentManager, fragment.javaClass.name)
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_mobil_edit
    }

    private fun getData() {
        // If there are no arguments or no parcel, `orderItem` stays empty and the total shows 0.
        orderItem = ArrayList<OrderItem>()
        itemOrderList  = ArrayList<OrderItem>()
        arguments?.run {
            mobilOrderModel = getParcelable(AppENUM.DATA)
            workShopId = mobilOrderModel?.workshopId
            mobilOrderModel?.orderItems?.let { orderItem.addAll(it) }
        }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // A selected entry becomes a new item with quantity 1, type "Barrel" and size "1L" (1.0),
        // and its taxAmount is taken from the entry's taxRate. Its total share is therefore 1 × 1
        // × taxRate. Because it is a Barrel, size clicks are later ignored for it.
        if (event is MobilOrderEvent) {
            val newItem = event.selectedGarage
            val addItem = OrderItem()
            addItem.variantName = newItem.variantName
            addItem.taxAmount = newItem.taxRate
            addItem.id = newItem.id
            addItem.quantity = 1.0
            addItem.variantType = "Barrel"
            addItem.variantSize = "1L"
            addItem.variantSizeNumeric = 1.0
            orderItem.add(addItem)
            // The model is pointed at the working list so the next update sends the added item.
            mobilOrderModel?.orderItems = orderItem
            mobileScreenCardAdapter.notifyDataSetChanged()
            setTotalAmountData()

        }
    }


    private fun setAdapter() {
        mobileScreenCardAdapter = MobilItemEditAdapter(orderItem, activity, this)
        val mobileProductsList = requireView().findViewById<RecyclerView>(R.id.rvMobileOrders)
        mobileProductsList.layoutManager = LinearLayoutManager(activity)
        mobileProductsList.adapter = mobileScreenCardAdapter
    }


    private fun setToolbarClick() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        // This listener replaces the one set on the line above, so the navigation icon pops the
        // back stack.
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { popBackStack() }
    }



    private fun setObserver() {
        incentiveMetricsViewModel.hitMobilEditLiveData()
            .observe(this,
                EventObserver { resultState ->
                    requireView().findViewById<ProgressBar>(R.id.pbMobilOrder).visibility =
                        View.GONE

                    // The progress bar is hidden for any result, whether success or failure.
                    when (resultState) {
                        is ResultState.Success -> {
                            // Only a success with non-null data reports result code 1 to the
                            // target fragment and closes this screen; null data leaves the user
                            // here.
                            if (resultState.data != null) {
                                targetFragment?.onActivityResult(targetRequestCode, 1, null)
                                popBackStack()
                            }
                        }
                        is ResultState.Failure -> {
                            CommonUtils.showToast(
                                activity,
                                resultState.errorMessage
                            )

                            // Error code 105 opens the session dialog in addition to the toast.
                            if (resultState.errorCode == 105) {
                                showSessionDialog()
                            }
                        }
                    }
                })

    }

    override fun onRecyclerItemClicked(view: View?, clickPosition: Int, extra: Any?) {
        when (view?.id) {
            R.id.tvSize -> {
                // Barrel items keep a fixed size; the size dialog opens only for other types,
                // compared case-insensitively.
                if (!orderItem[clickPosition].variantType.equals("Barrel", true)) {
                    showSizeDialog(clickPosition)
                }
            }
            R.id.tvType ->{
                showTypeDialog(clickPosition)
            }
            R.id.cbRemove ->{
                // Removal works by position, so `clickPosition` must be inside the list.
                orderItem.removeAt(clickPosition)
                mobilOrderModel?.orderItems = orderItem
                // When one item remains the whole list is redrawn; otherwise only the removal is
                // animated.
                if (orderItem.size == 1){
                    mobileScreenCardAdapter.notifyDataSetChanged()
                }else {
                    mobileScreenCardAdapter.notifyItemRemoved(clickPosition)
                }
                setTotalAmountData()

            }
            R.id.cbChecked -> {
                // No field changes here; only the total is recalculated.
                setTotalAmountData()
            }
        }

    }

    override fun onRefresh() {

    }

    private fun showSizeDialog(position: Int) {
        val sizes = arrayOf("1", "1.5", "2","2.5","3","3.5","4","4.5","5")
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Select Size")

        // `lateinit` lets the click lambda dismiss a dialog that is only created below; clicks can
        // arrive only after `show`.
        lateinit var dialog: AlertDialog
        // -1 means no entry is preselected.
        builder.setSingleChoiceItems(sizes, -1) { _, which ->
            val selectedSize = sizes[which]
            // Handle the selected size here
            try {
                orderItem[position].variantSize = selectedSize
                // Each option parses as a double, for example "2.5" to 2.5. A
                // `NumberFormatException` would be caught below, because it is an
                // `IllegalArgumentException`.
                orderItem[position].variantSizeNumeric = selectedSize.toDouble()
                mobileScreenCardAdapter.notifyItemChanged(position)
                setTotalAmountData()
            } catch (e: IllegalArgumentException) {
            }
            dialog.dismiss() // Dismiss the dialog directly
        }

        dialog = builder.create()
        dialog.show()
    }

    private fun showTypeDialog(position: Int) {
        // Choosing "Can" keeps the item's current size; only "Barrel" resets it below.
        val types = arrayOf("Barrel", "Can")
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Select Type")

        lateinit var dialog: AlertDialog
        builder.setSingleChoiceItems(types, -1) { _, which ->
            val selectedType = types[which]
            // Handle the selected type here
            try {
                // Set the selected type to the item at the specified position
                orderItem[position].variantType = selectedType

                // Update variant size based on selected type
                if (selectedType.equals("Barrel", ignoreCase = true)) {
                    // A Barrel is forced to 208, so an item at size 2.5 contributes 208/2.5 times
                    // as much to the total after the switch.
                    orderItem[position].variantSize = "208L"
                    orderItem[position].variantSizeNumeric = 208.0
                }
                mobileScreenCardAdapter.notifyItemChanged(position)
                setTotalAmountData()
            } catch (e: IllegalArgumentException) {
            }
            dialog.dismiss() // Dismiss the dialog directly
        }

        dialog = builder.create()
        dialog.show()
    }
}
