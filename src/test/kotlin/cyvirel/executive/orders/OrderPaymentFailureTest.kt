package cyvirel.executive.orders

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.leadsection.customdialog.PaymentFailureMessageDialog
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.utils.AppENUM
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

// Jobs 21/32: completing an order from its Payment tab when the server refuses shows the server's
// reason (here: an order already completed) in the PAYMENT_FAILURE dialog.
@RunWith(RobolectricTestRunner::class)
class OrderPaymentFailureTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun refusedCompletionShowsTheReason() {
        val app = RuntimeEnvironment.getApplication()
        cyvirel.executiveutils.AppStorePreferences().putString(app, "Authorization", StubBackend.token())
        val intent = Intent(app, OrderWrapperActivity::class.java).putExtra("order_id", "9006")
        val activity = Robolectric.buildActivity(OrderWrapperActivity::class.java, intent).setup().get()
        AppHost.settle()
        val tabs = activity.findViewById<TabLayout>(R.id.orderDetailTabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == AppENUM.OrderDetailPage.ORDER_PAYMENT }.select()
        AppHost.settle()
        activity.findViewById<View>(R.id.btnTwo).performClick()
        AppHost.settle(1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        val failure = activity.supportFragmentManager.fragments.filterIsInstance<PaymentFailureMessageDialog>().single()
        assertEquals("Order 9006 is already closed (Completed)",
            failure.requireView().findViewById<TextView>(R.id.tvFailureMessage).text.toString())
        failure.requireView().findViewById<View>(R.id.tvOk).performClick()
        AppHost.settle(1)
        assertFalse(failure.isAdded)
    }
}
