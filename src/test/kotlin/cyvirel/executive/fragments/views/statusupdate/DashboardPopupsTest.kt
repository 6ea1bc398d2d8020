/*
 * Each test starts the home screen with a token and hands a push message straight to the messaging
 * service. It then checks the popup fragment the dashboard shows for the pushed order. The push
 * data carries a type and an order id, and the test checks that the matching preference key,
 * JOBCARD_UPDATE or PAID_UNPAID_POPUP, is empty once the popup has been handled. After the popup's
 * action, the tests read the server's copy of the order, or its history, through StubBackend to
 * confirm what was stored.
 */
package cyvirel.executive.fragments.views.statusupdate

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.texts
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.firebase.MyFirebaseMessagingService
import cyvirel.executive.fragments.views.delayReason.DelayReasonFragment
import cyvirel.executive.fragments.views.leadsection.customdialog.ServicesCustomDialog
import cyvirel.executive.fragments.views.filter.CommonFilterFragment
import cyvirel.executive.fragments.views.orders.TimeListFragment
import cyvirel.executiveutils.AppStorePreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

// Dashboard popups: a push queues an order, the home dashboard opens its popup screen.
@RunWith(RobolectricTestRunner::class)
class DashboardPopupsTest {
    @After
    fun stopApp() = stopKoin()

    private val token = StubBackend.token()

    /**
     * The service is built by Robolectric and onMessageReceived is called directly, the way the
     * messaging library delivers a message. The builder's destination string plays no part in the
     * checks.
     */
    private fun homeWithPush(type: String, orderId: String): AppCompatActivity {
        val a = AppHost.start(token, null) as AppCompatActivity
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("to@fcm").setData(mapOf("type" to type, "order_id" to orderId, "title" to "Order $orderId")).build())
        AppHost.settle()
        return a
    }

    private fun click(v: View) { v.performClick(); AppHost.settle() }

    /** The order as the server keeps it (the order search answers with its fields). */
    private fun order(id: String): JsonObject = StubBackend.call("v1/oauth/order/order_search?search_text=$id").asJsonArray
        .map { it.asJsonObject }.first { it.get("order_id").asString == id }

    /**
     * The status names come back in the order the history endpoint lists them. The callers only
     * check whether a name is present.
     */
    private fun history(id: String): List<String> = StubBackend.call("v1/oauth/order/order_history?order_id=$id").asJsonArray
        .map { it.asJsonObject.get("status_name").asString }

    /**
     * A fresh AppStorePreferences reads the same stored key the app wrote, so the test sees the
     * queue as it was persisted.
     */
    private fun queue(a: AppCompatActivity, key: String) = AppStorePreferences().getString(a, key)

    @Test
    fun jobCardUpdateShowsTheOrderAndSendsItsEstimate() {
        val a = homeWithPush("29", "9004")
        val screen = texts(a.supportFragmentManager.fragments.filterIsInstance<StatusUpdateFragment>().single().requireView())
        // The amount shows with a rupee sign and one decimal place, in the form a Double's
        // toString produces.
        assertTrue(screen.contains("CityCabs Car 17") && screen.contains("₹10090.0"))
        click(a.findViewById<Button>(R.id.btnSendEstimate))
        assertTrue(history("9004").contains("Estimate sent to customer"))
        assertTrue(a.supportFragmentManager.fragments.none { it is StatusUpdateFragment })
        assertEquals("", queue(a, "JOBCARD_UPDATE"))
    }

    @Test
    fun orderTheServerNoLongerHoldsIsDropped() {
        // The server returns no order for this id, so no popup opens and the queued entry is still
        // cleared.
        val a = homeWithPush("29", "1")
        assertTrue(a.supportFragmentManager.fragments.none { it is StatusUpdateFragment })
        assertEquals("", queue(a, "JOBCARD_UPDATE"))
    }

    @Test
    fun unpaidOrderNotDeliveredSendsTheBill() {
        val a = homeWithPush("30", "9004")
        val f = a.supportFragmentManager.fragments.filterIsInstance<StatusUpdateFragment>().single()
        assertTrue(texts(f.requireView()).contains("Partially Paid"))
        click(a.findViewById<Button>(R.id.btnCarNtDelivered))
        click(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYes))
        // bill_send reads 1 on the server's copy of the order once the not-delivered answer has
        // been confirmed.
        assertEquals(1, order("9004").get("bill_send").asInt)
        assertEquals("", queue(a, "PAID_UNPAID_POPUP"))
    }

    @Test
    fun delayReasonIsSavedForTheOverdueOrder() {
        val a = homeWithPush("27", "9004")
        val f = a.supportFragmentManager.fragments.filterIsInstance<DelayReasonFragment>().single()
        assertTrue(texts(f.requireView()).contains("KA10ST2222"))
        // its services: the order's amount worked out from its items
        click(f.requireView().findViewById(R.id.tvServices))
        assertEquals("10090.0", a.supportFragmentManager.fragments.filterIsInstance<ServicesCustomDialog>().single().requireView().findViewById<TextView>(R.id.tvPackageMoney).text.toString())
        // the delivery date from the date picker, then its time from the time list
        click(f.requireView().findViewById(R.id.tvEstimateDelivery))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 1, 1) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // The first row of the time list is tapped. The assertion below shows that this row
        // carries the 10:30 slot.
        click(a.supportFragmentManager.fragments.filterIsInstance<TimeListFragment>().single().requireView().findViewById<RecyclerView>(R.id.userList).getChildAt(0))
        assertEquals("2030-02-01 10:30:00", f.requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).text.toString())
        click(f.requireView().findViewById(R.id.tvReason))
        val reasons = a.supportFragmentManager.fragments.filterIsInstance<CommonFilterFragment>().last().requireView()
        // The reason list's RecyclerView is found breadth first. Each step replaces the current
        // level with all its children and stops when a level has none, and the first RecyclerView
        // met is used.
        val rv = generateSequence(listOf(reasons)) { l -> l.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<RecyclerView>().first()
        click(rv.getChildAt(0))
        assertEquals("Parts not available", f.requireView().findViewById<TextView>(R.id.tvReason).text.toString())
        // Saving sends both the reason and the delivery time. The order search then returns them
        // in late_reason and estimated_delivery, and the popup closes.
        click(f.requireView().findViewById(R.id.save_tv))
        val o = order("9004")
        assertEquals("Parts not available", o.get("late_reason").asString)
        assertEquals("2030-02-01 10:30:00", o.get("estimated_delivery").asString)
        assertTrue(a.supportFragmentManager.fragments.none { it is DelayReasonFragment })
    }
}
