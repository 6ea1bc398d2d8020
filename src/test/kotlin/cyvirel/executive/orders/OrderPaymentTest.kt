package cyvirel.executive.orders

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.orders.OrderAddPaymentFragment
import cyvirel.executive.fragments.views.orders.OrderPaymentFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Payments of an order: the Payment tab's "Add payment" form records a payment that the tab lists.
@RunWith(RobolectricTestRunner::class)
class OrderPaymentTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun addedPaymentIsListed() {
        val app = RuntimeEnvironment.getApplication()
        cyvirel.executiveutils.AppStorePreferences().putString(app, "Authorization", StubBackend.token())
        val intent = Intent(app, OrderWrapperActivity::class.java).putExtra("order_id", "9005")
        val activity = Robolectric.buildActivity(OrderWrapperActivity::class.java, intent).setup().get()
        AppHost.settle()
        val tabs = activity.findViewById<TabLayout>(R.id.orderDetailTabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Payment" }.select()
        AppHost.settle()
        val payments = activity.supportFragmentManager.fragments.filterIsInstance<OrderPaymentFragment>().first()
        payments.requireView().findViewById<View>(R.id.add_payment).performClick()
        AppHost.settle(2)
        val form = activity.supportFragmentManager.fragments.filterIsInstance<OrderAddPaymentFragment>().first().requireView()
        val remark = "Advance " + System.currentTimeMillis()
        form.findViewById<TextView>(R.id.amount_et).text = "1"
        form.findViewById<TextView>(R.id.etRemarks).text = remark
        form.findViewById<View>(R.id.save_tv).performClick()
        AppHost.settle()
        val screen = AppHost.screenText(activity)
        assertTrue(screen.contains("tvRemarks: $remark"))
        // the payment's time, as the list formats it
        val today = java.text.SimpleDateFormat("dd MMM", java.util.Locale.ENGLISH).format(java.util.Date())
        assertTrue(screen.any { Regex("value_date: $today, \\d\\d:\\d\\d [AP]M").matches(it) })
    }
}
