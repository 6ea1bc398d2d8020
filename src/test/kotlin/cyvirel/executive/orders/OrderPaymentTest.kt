/*
 * Both tests open an order's Payment tab through AppHost, click and fill its views by id, and call
 * AppHost.settle before looking up each newly shown screen or dialog. The first test is one chain:
 * its payment of 1 is what the later refund of 1 takes back. The tab fragment held in payments is
 * reused after the form and the dialogs have closed. Results are read either from the lines
 * AppHost.screenText gives or from the JSON that StubBackend returns for the order's payments.
 */
package cyvirel.executive.orders

import android.view.View
import android.widget.TextView
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.clickRow
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.orders.GarageListFragment
import cyvirel.executive.fragments.views.orders.OrderAddPaymentFragment
import cyvirel.executive.fragments.views.orders.OrderPaymentAddRemarkFragment
import cyvirel.executive.fragments.views.orders.OrderPaymentFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// Payments of an order: the Payment tab's "Add payment" form records a payment that the tab lists;
// the tab's menu generates a payment link for an amount, a refund is taken off what was paid, and its
// "Add remark" saves a payment remark. On an order with no garage, a payment collected by a garage is
// collected by the garage picked in the form.
@RunWith(RobolectricTestRunner::class)
class OrderPaymentTest {
    /**
     * Koin keeps one global context between tests, and starting it again while one is running
     * throws, so every test ends by stopping it.
     */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun addedPaymentIsListed() {
        val activity = AppHost.openOrder("9005", "Payment")
        // Kept as payments because the refund and remark steps further down click views of this
        // same tab fragment.
        val payments = activity.supportFragmentManager.fragments.filterIsInstance<OrderPaymentFragment>().first()
        payments.requireView().findViewById<View>(R.id.add_payment).performClick()
        AppHost.settle(2)
        // first() throws NoSuchElementException while no form is attached yet, which is why the
        // settle above comes first.
        val form = activity.supportFragmentManager.fragments.filterIsInstance<OrderAddPaymentFragment>().first().requireView()
        val remark = "Advance for parts"
        form.findViewById<TextView>(R.id.amount_et).text = "1"
        form.findViewById<TextView>(R.id.etRemarks).text = remark
        form.findViewById<View>(R.id.save_tv).performClick()
        AppHost.settle()
        val screen = AppHost.screenText(activity)
        // screenText gives a collection of lines, since the Regex check below runs on each
        // element, so contains needs a whole line equal to this text and not a substring.
        assertTrue(screen.contains("tvRemarks: $remark"))
        // the payment's time, as the list formats it
        val today = java.text.SimpleDateFormat("dd MMM", java.util.Locale.ENGLISH).format(java.util.Date())
        // Regex.matches tests the whole line: today's day and English month abbreviation, a comma,
        // then a two-digit hour and minute with AM or PM.
        assertTrue(screen.any { Regex("value_date: $today, \\d\\d:\\d\\d [AP]M").matches(it) })

        // the tab's menu generates a payment link for an amount, and the dialog shows it
        activity.findViewById<View>(R.id.moreOptions).performClick()
        // Depth-first: v itself when it is a ListView, otherwise the first ListView found among
        // its children in order, or null when the tree has none.
        fun list(v: View): android.widget.ListView? = v as? android.widget.ListView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val items = list(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        // The row view comes from the adapter and not from the list's children, so the click does
        // not need the popup list to have laid out its rows.
        items.performItemClick(items.adapter.getView(0, null, items), 0, 0) // "Generate Payment Link"
        AppHost.settle(1)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etAmount).text = "500"
        dialog.findViewById<View>(R.id.tvGenerateLink).performClick()
        AppHost.settle()
        assertTrue(dialog.findViewById<TextView>(R.id.tvGeneratedLink).text.startsWith("https://"))
        dialog.dismiss()

        // a refund of that payment, with its reason, is taken off what the order has paid
        payments.requireView().findViewById<View>(R.id.tvRefund).performClick()
        val refund = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        refund.findViewById<TextView>(R.id.etRefundRemarks).text = "1" // the amount field
        // etEnterRefund takes the reason, which is what comes back as refund_remark.
        refund.findViewById<TextView>(R.id.etEnterRefund).text = "Charged twice"
        refund.findViewById<View>(R.id.btnConfirm).performClick()
        AppHost.settle()
        val stored = StubBackend.call("v1/oauth/order/payments?order_id=9005").toString()
        // The literal has no spaces around the colon, matching compact JSON output.
        assertTrue(stored.contains("\"refund_remark\":\"Charged twice\""))

        // the tab's "Add remark" opens the remark screen, which saves the remark on the order and closes
        payments.requireView().findViewById<View>(R.id.add_remark).performClick()
        AppHost.settle(2)
        val addRemark = activity.supportFragmentManager.fragments.filterIsInstance<OrderPaymentAddRemarkFragment>().single().requireView()
        addRemark.findViewById<TextView>(R.id.remark_et).text = "Balance at delivery"
        // This add_remark is the remark screen's own save button, found within addRemark, not the
        // tab's button with the same id.
        addRemark.findViewById<View>(R.id.add_remark).performClick()
        AppHost.settle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is OrderPaymentAddRemarkFragment })
    }

    @Test
    fun garagePaymentIsCollectedByThePickedGarage() {
        // an order booked with no garage yet
        val order = StubBackend.call("v2/oauth/admin/place_order", mapOf("order_type" to "101", "order_of" to "cyvirel", "name" to "Rahul Verma",
            "phone" to "9811100015", "car_id" to "9005", "car_type_id" to "31", "total_amount" to "650.00")).asJsonObject["order_id"].asString
        val activity = AppHost.openOrder(order, "Payment")
        activity.supportFragmentManager.fragments.filterIsInstance<OrderPaymentFragment>().first().requireView().findViewById<View>(R.id.add_payment).performClick()
        AppHost.settle(2)
        val form = activity.supportFragmentManager.fragments.filterIsInstance<OrderAddPaymentFragment>().first().requireView()
        form.findViewById<View>(R.id.garage_list_sp).performClick()
        AppHost.settle()
        clickRow(activity.supportFragmentManager.fragments.filterIsInstance<GarageListFragment>().single().requireView(), "Speedway Motors")
        // 650 is the whole total_amount of 650.00 placed above.
        form.findViewById<TextView>(R.id.amount_et).text = "650"
        form.findViewById<TextView>(R.id.etRemarks).text = "Paid at the garage"
        form.findViewById<View>(R.id.save_tv).performClick()
        AppHost.settle()
        val stored = StubBackend.call("v1/oauth/order/payments?order_id=$order").toString()
        assertTrue(stored, stored.contains("\"collected_by\":\"201\""))
    }
}
