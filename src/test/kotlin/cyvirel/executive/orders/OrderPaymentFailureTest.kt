/*
 * Robolectric test of a refused order completion on order 9006's Payment tab. btnTwo asks for
 * confirmation, and the dialog's positive button sends the completion. The stub backend refuses
 * it, and PaymentFailureMessageDialog shows the server's message word for word. Tapping OK must
 * remove that dialog.
 */
package cyvirel.executive.orders

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.fragments.views.leadsection.customdialog.PaymentFailureMessageDialog
import cyvirel.executive.utils.AppENUM
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

// Completing an order from its Payment tab when the server refuses shows the server's
// reason (here: an order already completed) in the PAYMENT_FAILURE dialog.
@RunWith(RobolectricTestRunner::class)
class OrderPaymentFailureTest {
    /**
     * Stopping Koin lets the next test start the app afresh.
     */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun refusedCompletionShowsTheReason() {
        val activity = AppHost.openOrder("9006", AppENUM.OrderDetailPage.ORDER_PAYMENT)
        // btnTwo opens a confirmation dialog; nothing is sent until its positive button is
        // pressed.
        activity.findViewById<View>(R.id.btnTwo).performClick()
        AppHost.settle(1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // single fails the test if no failure dialog was added, or more than one was.
        val failure = activity.supportFragmentManager.fragments.filterIsInstance<PaymentFailureMessageDialog>().single()
        assertEquals("Order 9006 is already closed (Completed)",
            failure.requireView().findViewById<TextView>(R.id.tvFailureMessage).text.toString())
        failure.requireView().findViewById<View>(R.id.tvOk).performClick()
        AppHost.settle(1)
        // tvOk dismisses the dialog, so the fragment is no longer added to the activity.
        assertFalse(failure.isAdded)
    }
}
