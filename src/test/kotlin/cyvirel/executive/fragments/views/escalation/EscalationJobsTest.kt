/*
 * Tests the escalation screens, reached from the home dashboard and from outside it, against the
 * stub backend with a signed-in user. The helpers find views by resource entry name, optionally
 * matched on text, and walk only shown views down from a window's decor view. click climbs to the
 * nearest ancestor that has a click listener and then lets the app settle. top takes the last
 * fragment added. Each test starts home afresh and checks both what the screen shows and, through
 * StubBackend.call, what the server kept.
 */
package cyvirel.executive.fragments.views.escalation

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import cyvirel.executive.AppHost
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.bottomsheets.ChatEscalationModel
import cyvirel.executive.fragments.views.bottomsheets.ChatModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.fragments.views.potentialescalationdetail.PotentialEscDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Escalations from the home dashboard's tiles: open escalations (list searched by registration,
// detail with the order's car, city and reasons, comment stored), potential escalations (call through
// the masked line, detail's status timeline, marked resolved), and a pushed chat escalation.
@RunWith(RobolectricTestRunner::class)
class EscalationJobsTest {
    /**
     * Stops Koin's global context so the next test's app can start its own.
     */
    @After
    fun stopApp() = stopKoin()

    /** Home, signed in, with the call permission the escalation screens' call buttons ask for. */
    private fun start() = (AppHost.start(StubBackend.token(), null) as AppCompatActivity).also {
        // Granted on the started activity's application, so the call buttons tapped later find
        // CALL_PHONE already held.
        shadowOf(it.application).grantPermissions(Manifest.permission.CALL_PHONE)
    }

    /** The shown view with this id name (and text, if given), searched from [root]. */
    private fun view(root: View, id: String, text: String? = null): View? {
        // A view that is not shown prunes its whole subtree, so views on screens underneath are
        // never matched.
        if (!root.isShown) return null
        // getResourceEntryName throws for ids with no resource entry; runCatching turns that into
        // null, so such views simply don't match.
        val name = if (root.id != View.NO_ID) runCatching { root.resources.getResourceEntryName(root.id) }.getOrNull() else null
        // With text given, only a TextView whose text equals it matches. For example, id
        // escalationId with text 7001 skips a row showing 7002.
        if (name == id && (text == null || (root as? TextView)?.text?.toString() == text)) return root
        // The search is depth-first in child order, and the first match is returned, so of two
        // shown views with the same id and text, the earlier one in the tree wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) view(root.getChildAt(i), id, text)?.let { return it }
        return null
    }

    private fun click(activity: Activity, id: String, text: String? = null) {
        // The failure message lists the screen's text, so a missing view can be traced to what was
        // actually showing.
        val v = view(activity.window.decorView, id, text) ?: throw AssertionError("no $id $text in ${AppHost.screenText(activity)}")
        // The matched view is often a label inside a clickable row. generateSequence walks up the
        // parents until one has a click listener, and first throws if none has.
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The app settles after every click, so each later step sees the screen that the click led
        // to.
        AppHost.settle(4)
    }

    /** Clicks the dashboard tile whose name is [name]. */
    private fun openTile(activity: Activity, name: String) = click(activity, "tvOrderName", name)

    /**
     * Relies on the fragment manager listing fragments in the order they were added, so the newest
     * screen comes last.
     */
    private fun top(activity: AppCompatActivity): Fragment = activity.supportFragmentManager.fragments.last()

    @Test
    fun escalationCommentIsStored() {
        val activity = start()
        openTile(activity, "Open Escalations")
        // searched by the order's registration, only its escalation is listed
        (view(activity.window.decorView, "escalation_search_bar") as EditText).setText("KA11UV3333")
        AppHost.settle(4)
        // view returns null for 7002 whether its row was dropped or merely hidden by the search.
        assertTrue(view(activity.window.decorView, "escalationId", "7002") == null)
        click(activity, "escalationId", "7001")
        assertTrue(top(activity) is EscalationDetailFragment)
        // screenText entries read "entryName: text", so each string pins one field of the detail
        // to the order's data.
        assertTrue(AppHost.screenText(activity).containsAll(listOf("tvCarName: Honda City", "tvCityName: Bengaluru",
            "tvEscalationTypeOneText: Service quality", "tvEscalationSourceText: Customer app")))
        click(activity, "addEscalationComment")
        // The comment sheet is a dialog fragment, so its fields are searched from the dialog's
        // window and not from the activity's.
        val sheet = top(activity) as EscalationBottomSheetFragment
        val remark = "Customer called back after lunch"
        (view(sheet.dialog!!.window!!.decorView, "remark") as EditText).setText(remark)
        // The button is clicked directly rather than through click, because click searches only
        // the activity window, where the sheet's views are not.
        view(sheet.dialog!!.window!!.decorView, "updateEscalationBtn")!!.performClick()
        AppHost.settle()
        // the comment goes to the escalation's history; the customer's complaint stays
        val stored = StubBackend.call("v1/oauth/support/get_escalation_detail?escalation_id=7001").asJsonObject
        // The escalation's own remark is unchanged, which shows the new comment did not overwrite
        // it.
        assertEquals("Customer reports AC still warm after service", stored.get("remark").asString)
        // The history is looked up by order 9005, the order that escalation 7001 belongs to.
        assertTrue(StubBackend.call("v1/oauth/support/get_hst_escalation_detail?order_id=9005").toString().contains(remark))
        // the list's filter offers the garages of the signed-in user's cluster
        click(activity, "filterSearch")
        // Only garages of the user's cluster are listed: one expected garage appears and one from
        // another cluster does not. The list itself is the failure message.
        val garages = AppHost.texts(top(activity).requireView())
        assertTrue(garages.toString(), garages.contains("Speedway Motors") && !garages.contains("Southside Auto Care"))
    }

    @Test
    fun escalationFollowUpCallsTheGarage() {
        val activity = start()
        // nothing in the app opens ESC_FOLLOWUP yet: it is added over home as the popups are
        val data = Gson().toJson(ChatEscalationModel(arrayListOf(ChatModel("9002", "Customer waiting for an update"))))
        BaseFragment.addFragmentUtil(activity, FragmentFactory.fragment("ESC_FOLLOWUP", Bundle().apply { putString(AppENUM.DATA, data) }))
        AppHost.settle()
        click(activity, "btCallGarage")
        // The garage of order 9002 must be dialled as a tel: URI, and the screen text is given as
        // the failure message.
        assertEquals(AppHost.screenText(activity).toString(), "tel:+919000000201", shadowOf(activity).nextStartedActivity?.dataString)
    }

    @Test
    fun chatEscalationShowsTheOrderAndCallsItsGarage() {
        val activity = start()
        // A data message of type 32 for order 9005 goes straight to the messaging service, and the
        // chat escalation is then expected over the open home screen.
        org.robolectric.Robolectric.setupService(cyvirel.executive.firebase.MyFirebaseMessagingService::class.java).onMessageReceived(
            com.google.firebase.messaging.RemoteMessage.Builder("to@fcm").setData(mapOf("type" to "32", "order_id" to "9005", "title" to "Order 9005")).build())
        AppHost.settle()
        assertTrue(AppHost.screenText(activity).containsAll(listOf("tvName: Rahul Verma", "tvGarageName: Southside Auto Care")))
        click(activity, "btCallGarage")
        // Only the end of the number is compared, so the prefix written into the tel URI does not
        // matter.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("9000000202"))
    }

    @Test
    fun potentialEscalationCallsOpensItsTimelineAndIsResolved() {
        val activity = start()
        openTile(activity, "Potential Escalations")
        click(activity, "tvCallCustomer")
        // The dial string ends with the masked line's number, a comma-separated extension and a #,
        // rather than with the customer's own number.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("08047100000,90051#"))
        click(activity, "tvOrderId")
        assertTrue(top(activity) is PotentialEscDetailFragment)
        assertTrue(AppHost.screenText(activity).contains("tvStatusName: Ready For Delivery"))
        // Going back from the detail returns to the list, where the resolve button sits.
        activity.onBackPressed()
        AppHost.settle()
        click(activity, "tvMarkResolved")
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // Once resolved, order 9005 no longer appears in the server's potential escalation list.
        assertTrue(!StubBackend.call("v1/oauth/order/potential_escalation").toString().contains("\"9005\""))
    }
}
