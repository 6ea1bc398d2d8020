package cyvirel.executive.orders

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import cyvirel.executive.AppHost.views
import cyvirel.executive.fragments.views.orders.SurveyorBillFragment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.openOrder
import cyvirel.executive.AppHost.shown
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.adapters.orders.OrderLeadListAdapter
import cyvirel.executive.fragments.views.bottomsheets.OrderDetailMenuFragment
import cyvirel.executive.fragments.views.orders.CustomerBillFragment
import cyvirel.executive.fragments.views.orders.FileListFragment
import cyvirel.executive.fragments.views.orders.OrderEstimateDetailFragment
import cyvirel.executive.fragments.views.orders.OrderLeadListFragment
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.OrderOptionMenu
import cyvirel.executive.interfaces.Pagination
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.FragmentFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

// Insurance documents, surveyor and customer bills, order-menu downloads and the order lists, driven as a user does:
// the order opened by its id, then its tabs, rows, buttons and menu. A recycled bucket row shows its own order.
@RunWith(RobolectricTestRunner::class)
class OrderInsuranceAndListTest {
    @After
    fun stopApp() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun textView(root: View, text: String) =
        AppHost.views(root).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }

    @Test
    fun insuranceDocumentUploadIsListed() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = openOrder("9003", "Files")
        val files = shown<FileListFragment>(activity)
        // "Survey Photos" (type 2) takes a PDF from the document picker
        textView(files.requireView(), "Survey Photos").let { row -> (row.parent as View).performClick() }
        val pdf = File(app.filesDir, "survey_report_9003.pdf").apply { writeText("%PDF-1.4 survey") }
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        AppHost.settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.text_upload_success), dialog.findViewById<TextView>(R.id.tvUploadTitle).text.toString())
        assertTrue(AppHost.screenText(activity).contains("tv_image_name: survey_report_9003.pdf"))
        // reopened, the server lists it under its type
        val again = openOrder("9003", "Files")
        val row = textView(again.window.decorView, "Survey Photos").parent as View
        assertTrue(views(row).filterIsInstance<TextView>().any { it.id == R.id.tv_image_name && it.text.isNotEmpty() })
    }

    @Test
    fun insuranceDetailsShowAndSaveTheCompanyClaimAndPriority() {
        val activity = openOrder("9003", "Details")
        val screen = AppHost.screenText(activity)
        assertTrue(screen.toString(), screen.containsAll(listOf("edtInsuranceCompany: Secure General Insurance", "edtClaimNo: SGI/CLM/44120", "edtSurveyorName: Ramesh Iyer", "edtOrderPriority: Express")))
        // another field saved: the order stays Express
        activity.findViewById<EditText>(R.id.edtClaimNo).setText("SGI/CLM/44121")
        // and a pickup time picked on the clock goes with it
        activity.findViewById<View>(R.id.edtPickupTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(15, 40); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()
        val again = AppHost.screenText(openOrder("9003", "Details"))
        assertTrue(again.toString(), again.containsAll(listOf("edtClaimNo: SGI/CLM/44121", "edtOrderPriority: Express", "edtPickupTime: 15:40")))
    }

    @Test
    fun surveyorBillIsSaved() {
        val activity = openOrder("9003", "Surveyor Bill")
        // the insurer's share of the rows (all of them on the surveyor's bill)
        assertTrue(Regex("Total: ₹ [1-9]\\d*\\.\\d\\d").matches(shown<SurveyorBillFragment>(activity).requireView().findViewById<TextView>(R.id.tvTotal).text))
        val bill = shown<SurveyorBillFragment>(activity).requireView()
        fun rows() = views(bill).filter { it.id == R.id.mechWrapper && it.isShown }.toList()
        assertEquals(3, rows().size)
        // the surveyor accepts the first item; only accepted items go into the bill
        rows()[0].performClick()
        AppHost.settle(2)
        activity.findViewById<Spinner>(R.id.surveyor_spinner).setSelection(1, false) // "Accepted"
        AppHost.settle(1)
        activity.findViewById<View>(R.id.btn_save).performClick()
        AppHost.settle(2)
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()
        assertEquals(app.getString(R.string.surveyor_bill_updated_successfully), ShadowToast.getTextOfLatestToast())
        assertEquals(1, rows().size)
    }

    @Test
    fun customerBillItemShowsItsSavedPrice() {
        val activity = openOrder("9003", "Customer Bill")
        val bill = shown<CustomerBillFragment>(activity).requireView()
        views(bill).first { it.id == R.id.mechWrapper && it.isShown }.performClick()
        AppHost.settle(2)
        val detail = shown<OrderEstimateDetailFragment>(activity).requireView()
        detail.findViewById<EditText>(R.id.price).setText("4750")
        detail.findViewById<EditText>(R.id.acceptance).setText("100") // the surveyor's acceptance is required
        detail.findViewById<View>(R.id.btn_save).performClick()
        AppHost.settle(2)
        // the saved price also sets the customer's share, which the customer bill shows
        assertTrue(AppHost.screenText(activity).contains("mechPrice: Price: ₹ 4750.00"))
    }

    @Test
    fun jobCardSendAsksForTheCodeNoTieUpDecides() {
        // the insurer has no tie-up and the order's code is not frozen: sending the job card asks whose code it is booked under
        val activity = openOrder("9003", "Job Card")
        activity.findViewById<View>(R.id.btnTwo).performClick()
        AppHost.settle(1)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.spinnerCode).isShown)
    }

    @Test
    fun orderMenuDownloadsTheBillAsPdf() {
        val activity = openOrder("9003")
        activity.findViewById<View>(R.id.menuItem).performClick()
        AppHost.settle(1)
        val menu = shown<OrderDetailMenuFragment>(activity)
        menu.requireView().findViewById<View>(R.id.menu_downloadcustomerbill).performClick()
        AppHost.settle()
        val bills = File(app.filesDir, "bills").listFiles().orEmpty().filter { it.name.endsWith(".pdf") }
        assertTrue(bills.any { it.readText().startsWith("%PDF") })
    }

    @Test
    fun orderMenuDownloadsTheEstimate() {
        val activity = openOrder("9004")
        activity.findViewById<View>(R.id.menuItem).performClick()
        AppHost.settle(1)
        shown<OrderDetailMenuFragment>(activity).requireView().findViewById<View>(R.id.menu_downloadestimate).performClick()
        AppHost.settle()
        // the file saved under estimates/ is the order's estimate (titled so), not its bill
        val saved = File(app.filesDir, "estimates").listFiles().orEmpty().single { it.name.endsWith(".pdf") }.readText()
        assertTrue(saved.contains("(Estimate) Tj"))
    }

    /** Home's dashboard tile of that order bucket, clicked: the bucket's order list. */
    private fun openTile(name: String): AppCompatActivity {
        val activity = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        val tile = textView(activity.window.decorView, name)
        generateSequence(tile as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        AppHost.settle()
        return activity
    }

    @Test
    fun dashboardTileListsTheBucketsOrders() {
        val activity = openTile("Completed")
        val list = shown<OrderLeadListFragment>(activity)
        assertTrue(AppHost.screenText(activity).any { it.contains("KA12WX4444") })
        // a registration search narrows the list, to the signed-in Cluster CR's cluster: Meera Nair's KA13YZ5555 (Bengaluru South) is not in it
        list.requireView().findViewById<EditText>(R.id.searchBar).apply { setText("KA13") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
        assertTrue(AppHost.screenText(activity).none { it.contains("KA12WX4444") || it.contains("KA13YZ5555") })
        list.requireView().findViewById<EditText>(R.id.searchBar).apply { setText("") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
        // the order filter: its choices (order type, order of, status) narrow the list; the garage keeps its own orders
        fun filter(tab: Int, choice: Any): Boolean {
            activity.findViewById<View>(R.id.ivFilter).performClick()
            AppHost.settle()
            val filter = activity.supportFragmentManager.fragments.last { it.javaClass.simpleName == "OrderFilterFragment" }.requireView()
            filter.findViewById<View>(tab).performClick()
            AppHost.settle(1)
            (if (choice is Int) filter.findViewById<View>(choice) else textView(filter, choice as String)).performClick()
            filter.findViewById<View>(R.id.applyListFilter).performClick()
            AppHost.settle()
            return AppHost.screenText(activity).any { it.contains("KA12WX4444") }
        }
        assertTrue(!filter(R.id.filterByOrderType, R.id.preventive) && filter(R.id.filterByOrderType, R.id.general))
        assertTrue(!filter(R.id.filterByOrderOf, R.id.garage) && filter(R.id.filterByOrderOf, R.id.cyviRel))
        assertTrue(!filter(R.id.filterByOrderType, "Pickup Completed") && filter(R.id.filterByOrderType, "Pickup Completed")) // a status ticked, then unticked
        assertTrue(filter(R.id.filterByGarage, "Speedway Motors")) // its garage, the one of the cluster
        // the car tab's search narrows the car list (the car types are kept on the device once a car picker fetched them)
        FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", Bundle().apply { putString("FRAGMENT_TYPE", "FRAGMENT_CAR_DETAILS") })!!
            .apply { show(activity.supportFragmentManager, "cars"); AppHost.settle(); dismiss() }
        activity.findViewById<View>(R.id.ivFilter).performClick()
        AppHost.settle()
        val cars = activity.supportFragmentManager.fragments.last { it.javaClass.simpleName == "OrderFilterFragment" }.requireView()
        cars.findViewById<View>(R.id.filterByCarName).performClick()
        cars.findViewById<EditText>(R.id.filterCommonSearchBar).setText("Hyundai")
        AppHost.settle(1)
        val shownCars = AppHost.texts(cars.findViewById(R.id.filterCarListRV))
        assertTrue(shownCars.toString(), shownCars.isNotEmpty() && shownCars.all { it.startsWith("Hyundai") })
    }

    @Test
    fun recycledBucketRowShowsItsOwnOrderAndTimer() {
        val activity = AppHost.start(StubBackend.token(), null)
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val callbacks = object : OrderOptionMenu, Pagination, EscalationRemarks {
            override fun selectOptionMenu(viewId: Int, orderPosition: String, arrivalMode: Int, position: Int) {}
            override fun nextPage(limit: Int) {}
            override fun showRemarks(position: Int, remarks: String?, isTitleChange: Boolean) {}
        }
        // the confirmed delayed and confirmed pickup buckets: a row of a late order, recycled for an order due in a month
        for (bucket in listOf(OrderLeadListAdapter.CONFIRMED_DELAYED_BUCKET, OrderLeadListAdapter.CONFIRMED_PICKUP)) {
            val orders = listOf(-30, 30).map { days -> OrderModel().apply {
                val due = at.format(System.currentTimeMillis() + days * 86_400_000L)
                estimatedDelivery = due; pick_up_date = due.substringBefore(' '); pick_up_time = due.substringAfter(' ') } }
            val adapter = OrderLeadListAdapter(bucket, null, null, orders, null, callbacks, callbacks, callbacks, "")
            val (row, other) = List(2) { adapter.createViewHolder(FrameLayout(activity), bucket) }
            adapter.bindViewHolder(row, 0)
            adapter.bindViewHolder(other, 1)
            // the row recycled as the list's recycler leaves a holder, then bound to the second order
            RecyclerView.ViewHolder::class.java.getDeclaredField("mBindingAdapter").apply { isAccessible = true }.set(row, null)
            adapter.bindViewHolder(row, 1)
            AppHost.settle(2)
            assertEquals(app.getString(R.string.text_on_time), row.itemView.findViewById<TextView>(R.id.tvDelayed).text.toString())
            assertTrue(!row.itemView.findViewById<TextView>(R.id.tvTimer).text.startsWith("-"))
        }
    }

    @Test
    fun dropOtpOpensTheDeliveredOrder() {
        val activity = openTile("Ready For Delivery")
        textView(activity.window.decorView, "Drop OTP").performClick()
        AppHost.settle(1)
        val dialog = activity.supportFragmentManager.fragments.first { it.javaClass.simpleName == "DropOtpDialog" }.requireView()
        assertEquals("Order Id - 9005", dialog.findViewById<TextView>(R.id.tvDropOrderId).text.toString())
        dialog.findViewById<android.widget.EditText>(R.id.etDropOtp).setText("4005")
        dialog.findViewById<View>(R.id.tvVerifyOtp).performClick()
        AppHost.settle()
        assertEquals("9005", shadowOf(activity).nextStartedActivity.getStringExtra("order_id"))
    }
}
