/*
 * Drives the order screen's Estimate and Job Card tabs by clicking views, then reads the same
 * order back from StubBackend. This shows that the change reached the server and not only the
 * screen. openOrder, page and shown come from AppHost. As these tests use them, btnOne submits the
 * open tab's changes and btnTwo sends it.
 */
package cyvirel.executive

import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import cyvirel.executive.AppHost.openOrder
import cyvirel.executive.AppHost.page
import cyvirel.executive.AppHost.shown
import cyvirel.executive.fragments.views.orders.OrderEstimateDetailFragment
import cyvirel.executive.models.orders.response.JobCardWrapperModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// The order screen's work tabs, opened as the app opens an order (OrderWrapperActivity with "order_id").
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun editedEstimatePriceIsSavedAndComesBack() {
        val price = "745"
        val activity = openOrder("9005", "Estimate")
        // Opens the estimate detail from the first mechWrapper in the current page that is
        // actually shown. Hidden views with the same id are skipped by isShown.
        AppHost.views(page(activity).requireView()).first { it.id == R.id.mechWrapper && it.isShown }.performClick()
        AppHost.settle(2)
        val detail = shown<OrderEstimateDetailFragment>(activity).requireView()
        detail.findViewById<EditText>(R.id.price).setText(price)
        detail.findViewById<View>(R.id.btn_save).performClick()
        AppHost.settle(2)
        // The detail's save is followed by the activity's btnOne, and the backend is read only
        // after both clicks.
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()

        // Fetches the stored estimate straight from the backend as the seed account and parses it
        // with the app's own response model.
        val stored = Gson().fromJson(StubBackend.call("v1/oauth/order/get_estimate_order?order_id=9005"), OrderEstimateResponseModel::class.java)
        // Prices are compared as doubles, so a stored 745.0 or "745.00" still matches the 745 that
        // was typed in.
        val prices = stored.gstGoMechEstimateItems!!.map { it.price?.toDouble() }
        assertTrue(prices.contains(price.toDouble()))
    }

    @Test
    fun savedJobCardIsStored() {
        val activity = openOrder("9005", "Job Card")
        // Removes the Cabin Filter job through its cancel icon. AppHost.row finds the list row
        // that shows that text.
        AppHost.views(AppHost.row(page(activity).requireView(), "Cabin Filter")).first { it.id == R.id.serviceCancelJobCard }.performClick()
        AppHost.settle(2)
        // The confirmation is a ServiceRemoveDialog fragment held by the page's parent fragment
        // manager and found by class name. Its tvYes button confirms the removal.
        page(activity).parentFragmentManager.fragments.first { it.javaClass.simpleName == "ServiceRemoveDialog" }.requireView().findViewById<View>(R.id.tvYes).performClick()
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()

        val stored = Gson().fromJson(StubBackend.call("v1/oauth/order/job_card?order_id=9005"), JobCardWrapperModel::class.java)
        val names = stored.serviceItemModels!!.map { it?.serviceName }
        // AC Gas Refill must still be present, so the removal touched only the chosen row. The
        // list of names is printed if the check fails.
        assertTrue(names.toString(), "AC Gas Refill" in names && "Cabin Filter" !in names)
    }

    @Test
    fun sentJobCardLetsTheEstimateGoOut() {
        val activity = openOrder("9001", "Job Card")
        activity.findViewById<View>(R.id.btnTwo).performClick()
        AppHost.settle(1)
        // This confirmation is a plain dialog, not a fragment, so it is taken from ShadowDialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesTV).performClick()
        AppHost.settle()
        // the new order (5) whose job card is sent is diagnosed (30), so the estimate's Send goes out
        assertTrue(AppHost.screenText(activity).contains("tvOrderStatusId: DIAGNOSTIC COMPLETE | Order #9001"))
        activity.findViewById<View>(R.id.btnTwo).performClick()
        AppHost.settle()
        // A second press of the same Send button must no longer produce the toast that asks for
        // the job card first.
        assertNotEquals("Please send Job card first to send estimate.", ShadowToast.getTextOfLatestToast())
    }
}
