/*
 * Tests the home screen's entry points: notification taps, escalation popups, the side menu's
 * log-out, call detection, incentives and NPS, dashboard counts and tiles, cluster and date
 * filters, order search and announcements. Each test starts MainActivity signed in against the
 * stub backend and acts through clicks or a pushed data message. It then reads screen text through
 * AppHost, or the activities and services that Robolectric records as started. push hands a
 * RemoteMessage straight to a freshly set-up messaging service, and menu finds the side menu's
 * fragment wherever it is attached.
 */
package cyvirel.executive.fragments.views.home

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import cyvirel.executive.AppHost
import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.firebase.MyFirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The home screen's jobs: push notifications, side menu, dashboard, search, announcements, popups.
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Stops Koin's global context so the next test's app can start its own.
     */
    @After
    fun stopApp() = stopKoin()

    private fun home() = AppHost.start(StubBackend.token(), null) as AppCompatActivity
    private fun shown(a: AppCompatActivity) = a.supportFragmentManager.fragments
    /**
     * Joins the screen text one entry per line, so assertions can match neighbouring entries, such
     * as a count followed by its label.
     */
    private fun dump(a: Activity) = AppHost.screenText(a).joinToString("\n")

    private fun push(vararg data: Pair<String, String>) {
        // Each message gets a new service instance, created through Robolectric's service
        // lifecycle.
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // The pairs become the message's data map; no notification payload is set.
        service.onMessageReceived(RemoteMessage.Builder("to@fcm").setData(mapOf(*data)).build())
    }

    @Test
    fun pushNotificationTapOpensTheOrderOnItsTab() {
        home()
        // A type 3 push for order 9002 is expected to post a system notification, which is read
        // back below.
        push("type" to "3", "order_id" to "9002", "title" to "Proceed to repair")
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification's content intent is a PendingIntent, and its saved Intent is what
        // tapping the notification would launch.
        val tap = shadowOf(shadowOf(nm).allNotifications.last().contentIntent).savedIntent
        // MainActivity is built fresh with that intent, as a tap would build it, and is expected
        // to pass the order on to OrderWrapperActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        AppHost.settle()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("OrderWrapperActivity", opened.component!!.shortClassName.substringAfterLast('.'))
        assertEquals("9002", opened.getStringExtra("order_id"))
        // The open extra names the order page to show, here the job card.
        assertEquals(cyvirel.executive.utils.AppENUM.OrderDetailPage.ORDER_JOB_CARD, opened.getStringExtra("open"))
    }

    @Test
    fun escalationPopupPushOpensItsOrder() {
        val a = home()
        // A type 34 push is expected to put the ChatEscalation popup on top of home at once.
        push("type" to "34", "order_id" to "9002")
        AppHost.settle()
        assertEquals("ChatEscalation", AppHost.top(a)!!.javaClass.simpleName)
        assertTrue(dump(a), dump(a).contains("tvOrderid: 9002"))
        AppHost.top(a)!!.requireView().findViewById<View>(R.id.ivChatClose).performClick()
        AppHost.settle()
        assertTrue(AppHost.top(a) !is cyvirel.executive.fragments.views.chatesc.ChatEscalation)
        // a second push, for another order, is queued behind the first (ESCALATION_POPUP keeps both)
        push("type" to "34", "order_id" to "9003")
        AppHost.settle()
        // Closing the popup on top brings up the queued one for 9003.
        AppHost.top(a)!!.requireView().findViewById<View>(R.id.ivChatClose).performClick()
        AppHost.settle()
        assertTrue(dump(a), dump(a).contains("tvOrderid: 9003"))
    }

    private fun menu(a: AppCompatActivity): View {
        a.findViewById<View>(R.id.menu_button).performClick()
        AppHost.settle(2)
        // The side menu's fragment may sit in the activity's manager or in a child or parent
        // manager of a shown fragment, so all three are searched.
        val sheet = shown(a).flatMap { listOf(it) + it.childFragmentManager.fragments + it.parentFragmentManager.fragments }
            .first { it.javaClass.simpleName == "HomeMenuListFragment" }
        return sheet.requireView()
    }

    @Test
    fun menuLogOutClearsTheTokenAndShowsLogin() {
        val a = home()
        menu(a).findViewById<View>(R.id.logout).performClick()
        AppHost.settle(2)
        val prefs = cyvirel.executiveutils.AppStorePreferences()
        // After log-out, the stored Authorization value reads back as an empty string.
        assertEquals("", prefs.getString(a, "Authorization"))
        val next = shadowOf(a).nextStartedActivity
        // a new MainActivity starts (not onNewIntent of the one showing home)
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, a.packageManager.getActivityInfo(next.component!!, 0).launchMode)
        // The started intent is built as a new activity, which must show the login screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get() as AppCompatActivity
        AppHost.settle(2)
        assertTrue(shown(main).any { it.javaClass.simpleName == "LoginFragment" })
    }

    @Test
    fun menuCallDetectionToggleStartsTheMonitor() {
        val a = home()
        // Detection is switched off first, so the tap below turns it on.
        cyvirel.executiveutils.AppStorePreferences().putBoolean(a, "detecting_calls", false)
        val item = menu(a).findViewById<TextView>(R.id.detectingCalls)
        item.performClick()
        // The monitor is started on the application, so it is read from the application's record
        // of started services.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("IncomingCallMonitoringService", started.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(a.getString(R.string.detecting_calls_on), item.text.toString())
    }

    /** Clicks the nearest clickable view holding [text] in [root]. */
    private fun tap(root: View, text: String) {
        // Same climb to the nearest clickable ancestor as in the other tests; first throws if no
        // view under root shows the text.
        var v: View? = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    @Test
    fun dashboardShowsCountsAndATileOpensItsList() {
        // a CR's home: its own referral code, and its own orders counted (none of Vikram Singh's is completed)
        val a = AppHost.start(StubBackend.token("9876543211"), null) as AppCompatActivity
        assertEquals("VIKRAM102", a.findViewById<TextView>(R.id.tvRefrelCode).text.toString())
        // dump puts each entry on its own line, so this matches a count of 0 directly followed by
        // the Completed tile's label.
        assertTrue(dump(a).contains("tvCount: 0\ntvOrderName: Completed\n"))
        assertTrue(dump(a).contains("tvOrderName: At Workshop"))
        // The tile's label is a child of the clickable tile, so tap climbs up to it.
        tap(a.window.decorView, "At Workshop")
        AppHost.settle()
        assertEquals("OrderLeadListFragment", AppHost.top(a)!!.javaClass.simpleName)
    }

    @Test
    fun clusterFilterPicksAClusterForTheMetrics() {
        val a = home()
        // The filter button opens a cluster picker, and the picked cluster's name then replaces
        // the button's text.
        a.findViewById<View>(R.id.filter).performClick()
        AppHost.settle()
        val picker = a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "CommonFilterFragment" }
        tap(picker.requireView(), "Bengaluru South")
        AppHost.settle()
        assertEquals("Bengaluru South", a.findViewById<TextView>(R.id.filter).text.toString())
    }

    @Test
    fun customRangeFilterListsTheClusterCrs() {
        val a = home()
        a.findViewById<View>(R.id.dashboardDateFilter).performClick()
        AppHost.settle(1)
        // The date filter shows a popup list. Robolectric keeps the latest popup window, whose
        // content is the ListView of ranges.
        val items = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // The Custom Range row is found by its adapter item's text and clicked by position, with
        // no item view passed.
        items.performItemClick(null, (0 until items.adapter.count).first { items.adapter.getItem(it).toString() == "Custom Range" }, 0)
        AppHost.settle()
        val filter = shown(a).first { it.javaClass.simpleName == "FilterFragment" }.requireView()
        filter.findViewById<View>(R.id.filterTypeCR).performClick()
        AppHost.settle(1)
        // A name counts as listed only if some view holding it is actually shown.
        fun listed(name: String) = ArrayList<View>().also { filter.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown }
        // the signed-in user's cluster (Bengaluru North): not Meera Nair, of Bengaluru South
        assertTrue(listed("Asha Rao") && !listed("Meera Nair"))
    }

    @Test
    fun searchOrderByRegistrationOpensTheOrder() {
        val a = home()
        val bar = a.findViewById<EditText>(R.id.searchBar)
        bar.setText("KA09QR1111")
        // Fires the keyboard's search action on the bar, which runs the search for the
        // registration set above.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
        assertEquals("SearchOrderListFragment", AppHost.top(a)!!.javaClass.simpleName)
        val rows = AppHost.top(a)!!.requireView().findViewById<RecyclerView>(R.id.orderLeadsListRv)
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so !! fails
        // if the first result was never laid out.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(a).nextStartedActivity
        // Opening a result starts another activity that carries the order id.
        assertEquals("9002", opened.getStringExtra("order_id"))
    }

    @Test
    fun alertOpensAnnouncements() {
        val a = home()
        a.findViewById<View>(R.id.ivAlert).performClick()
        AppHost.settle()
        assertEquals("NotificationFragment", AppHost.top(a)!!.javaClass.simpleName)
        // Each announcement's title and message are read from the screen text by their view names.
        assertTrue(dump(a).contains("from_user_name: New estimate flow"))
        assertTrue(dump(a).contains("notification_msg_tv: Estimates now need customer approval before work starts."))
    }

    @Test
    fun menuOpensIncentivesAndNps() {
        val a = home()
        val sheet = menu(a)
        // the entries of the signed-in user's type, a Cluster CR
        assertTrue(AppHost.texts(sheet).containsAll(listOf("Roster management", "Garage roster management")))
        sheet.findViewById<View>(R.id.tvIncentive).performClick()
        AppHost.settle()
        assertEquals("IncentiveScreenFragment", AppHost.top(a)!!.javaClass.simpleName)
        // The incentive screen shows the amount and a metric title taken from the server's
        // incentive data.
        assertTrue(dump(a).contains("tvIncentiveAmount: ₹4500"))
        assertTrue(dump(a).contains("tvTitle: Orders delivered"))
        // The side menu is opened again to reach the NPS screen.
        menu(a).findViewById<View>(R.id.tvNPS).performClick()
        AppHost.settle()
        assertEquals("NPSScreenFragment", AppHost.top(a)!!.javaClass.simpleName)
        // the signed-in CR's ratings of this month: one detractor, whose order had an escalation
        assertTrue(dump(a).contains("tvDetracter: 1 Customers"))
        assertTrue(dump(a).contains("tvEscalation: Escalations- 1"))
    }
}
