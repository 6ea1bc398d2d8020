/*
 * Robolectric tests for two ways an order's data changes. The first test edits remark and discount
 * on the GST/IGST update screen of order 9005, saves, and reopens the order to read them back. It
 * also checks that order 9004's delivery-time field opens the time-slot picker. The second test
 * writes an order id under the executive's etdPopup node in Firebase. That makes MainActivity show
 * the ETA popup, and the new date saved there is later read on the order's Summary tab.
 */
package cyvirel.executive.orders

import android.view.View
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import cyvirel.executive.AppHost
import cyvirel.executive.BuildConfig
import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The order's "Update order" screen (ORDER_GST_IGST_UPDATE, the Estimate tab's more-options
// button) saves remark and discount; the delivery-ETA popup
// (UPDATE_ESTIMATE_DELIVERY_DATE) stores a new estimated delivery.
@RunWith(RobolectricTestRunner::class)
class OrderGstAndDeliveryEtaTest {
    /**
     * Koin is stopped after each test so the next test can start the app anew.
     */
    @After
    fun stopApp() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens the update screen from the activity's moreOptions button and returns that fragment's
     * view, found by class name.
     */
    private fun updateScreen(a: OrderWrapperActivity): View {
        a.findViewById<View>(R.id.moreOptions).performClick()
        AppHost.settle()
        return a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "OrderGSTAndIGSTUpdateFragment" }.requireView()
    }

    @Test
    fun updateOrderScreenSavesRemarkAndDiscount() {
        val remark = "Deliver after wash"
        // Both edits are made on the screen reached from the Estimate tab.
        var screen = updateScreen(AppHost.openOrder("9005", "Estimate"))
        screen.findViewById<TextView>(R.id.remark).text = remark
        // The discount is entered as "150" and read back as a Double, so a saved "150.0" passes
        // just as "150" does.
        screen.findViewById<TextView>(R.id.discount).text = "150"
        screen.findViewById<View>(R.id.btn_save).performClick()
        AppHost.settle()
        // The order is opened afresh, so the fields show the saved order and not the edited views.
        screen = updateScreen(AppHost.openOrder("9005", "Estimate"))
        assertEquals(remark, screen.findViewById<TextView>(R.id.remark).text.toString())
        assertEquals(150.0, screen.findViewById<TextView>(R.id.discount).text.toString().toDouble(), 0.0)
        // an order below status 50 can still move its delivery: the field opens the time slots
        val early = AppHost.openOrder("9004", "Estimate")
        updateScreen(early).findViewById<View>(R.id.edtDeliveryTime).performClick()
        AppHost.settle(1)
        // The picker is detected only as an added CommonFilterFragment, looked up by class name.
        assertTrue(early.supportFragmentManager.fragments.any { it.javaClass.simpleName == "CommonFilterFragment" })
    }

    @Test
    fun deliveryEtaPopupStoresTheNewEstimate() {
        // The app starts signed in with the stub backend's token; with no extras it lands on
        // MainActivity.
        val main = AppHost.start(StubBackend.token(), null) as MainActivity
        // the order whose ETA is due, as the backend writes it to the executive's etdPopup node
        FirebaseDatabase.getInstance(BuildConfig.FIREBASE_URL).getReference("production/etdPopup/101/order_id").setValue(listOf("9002"))
        AppHost.settle()
        // The popup is a fragment on MainActivity and appears only after the Firebase write has
        // been delivered.
        val popup = main.supportFragmentManager.fragments.first { it.javaClass.simpleName == "UpdateEstimateDateTimeFragment" }.requireView()
        // The date is typed as "yyyy-MM-dd HH:mm:ss" text, and the Summary tab is expected to show
        // it unchanged.
        popup.findViewById<TextView>(R.id.estimateddelivery_date_et).text = "2026-12-20 17:30:00"
        popup.findViewById<View>(R.id.btnUpdate).performClick()
        AppHost.settle()
        val order = AppHost.openOrder("9002", "Summary")
        assertTrue(AppHost.screenText(order).contains("tvData: 2026-12-20 17:30:00"))
    }
}
