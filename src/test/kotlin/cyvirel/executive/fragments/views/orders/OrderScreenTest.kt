/*
 * The tests drive the order screen through AppHost: openOrder starts the order activity for an id,
 * and settle lets queued work finish. The assertions then read the rendered views, or the intents
 * and fragments the screen produced. The review test counts matching lines in the server's log
 * file before and after the tap, so sends from earlier runs do not upset the result. The details
 * test edits, saves and then opens the order again, so the values it reads come back from the
 * server and not from the first activity's fields.
 */
package cyvirel.executive.fragments.views.orders

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.fragments.views.ChatActivity
import cyvirel.executive.fragments.views.bottomsheets.OrderDetailMenuFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

// An order as the CR works on it: opened by its id, its header and buttons, the summary's
// customer messages and the details tab's save.
@RunWith(RobolectricTestRunner::class)
class OrderScreenTest {
    @After
    fun stopApp() = stopKoin()

    /** The shown views with the given id, in the activity's window. */
    private fun shown(root: View, id: Int): List<View> =
        (if (root.id == id && root.isShown) listOf(root) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it), id) } } ?: emptyList())

    @Test
    fun openedOrderShowsHeaderTabsAndButtons() {
        val activity = AppHost.openOrder("9002")
        val screen = AppHost.screenText(activity)
        // screenText lines pair a view's id name with its text, and these contains checks match
        // that form.
        assertTrue(screen.contains("tvOrderStatusId: At Workshop | Order #9002"))
        assertTrue(screen.contains("tvTag: Retail"))
        assertTrue(listOf("Summary", "Details", "Job Card", "Payment", "History").all { "MaterialTextView: $it" in screen })

        activity.findViewById<View>(R.id.ivChat).performClick()
        // The chat button starts an activity, so the intent is read from the shadow's record of
        // started activities instead of from a dialog.
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals("9811100011", chat.getStringExtra("phone"))

        activity.findViewById<View>(R.id.menuItem).performClick()
        AppHost.settle(1)
        assertTrue(activity.supportFragmentManager.fragments.any { it.tag == OrderDetailMenuFragment::class.java.name })
    }

    @Test
    fun summarySendsTheReviewLink() {
        val activity = AppHost.openOrder("9006")
        // Only lines ending in this exact message are counted, so a log that already holds earlier
        // sends still gives a correct difference of one.
        fun sent() = File(System.getProperty("stub.server.log")).readLines().count { it.endsWith("SMS to 9811100016: send review for order 9006") }
        val before = sent()
        val link = shown(activity.window.decorView, R.id.tvReviewLink)
            .first { (it as android.widget.TextView).text == activity.getString(R.string.text_send_review) }
        link.performClick()
        // button1 is the dialog's positive button. The message goes out only after this
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        AppHost.settle(3)
        assertEquals(before + 1, sent())
    }

    @Test
    fun editedDetailsAreStored() {
        var activity = AppHost.openOrder("9002")
        // Position 1 of the pager is the Details tab, where the car and odometer fields live.
        activity.setViewPagerToPosition(1)
        // the car's catalogue entry: brand, model and body type
        assertEquals("Hyundai Creta SUV", shown(activity.window.decorView, R.id.edtCarBrand).map { (it as EditText).text.toString() }.single())
        val reading = "45678"
        shown(activity.window.decorView, R.id.edtOdometerReading).map { it as EditText }.single().setText(reading)
        // and another car from the picker
        shown(activity.window.decorView, R.id.edtCarBrand).single().performClick()
        AppHost.settle(2)
        // The car picker is the last CommonFilterFragment added, and its City row is chosen.
        AppHost.clickRow(activity.supportFragmentManager.fragments.last { it.javaClass.simpleName == "CommonFilterFragment" }.requireView(), "City")
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle(3)
        // Reopening fetches the order again, so matching values show that the save reached the
        // server.
        activity = AppHost.openOrder("9002")
        assertEquals(reading, shown(activity.window.decorView, R.id.edtOdometerReading).map { (it as EditText).text.toString() }.single())
        assertEquals("Honda City Sedan", shown(activity.window.decorView, R.id.edtCarBrand).map { (it as EditText).text.toString() }.single())
    }
}
