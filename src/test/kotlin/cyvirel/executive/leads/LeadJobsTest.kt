/*
 * Drives the lead screens under Robolectric against the stub backend, as a user would. Each test
 * opens the lead dashboard, a bucket, a search or a lead's detail, and taps through it. It then
 * checks either the visible texts or the next activity the app started. AppHost finds the fragment
 * on show and reads its texts, clickRow taps the row holding a given text, and each tap is
 * followed by a settle call before the next check. Koin is stopped after every test so that the
 * next test's app can start it again.
 */
package cyvirel.executive.leads

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.clickRow
import cyvirel.executive.AppHost.open
import cyvirel.executive.AppHost.shown
import cyvirel.executive.AppHost.texts
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.bottomsheets.LeadDetailedMenuList
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadDetailFragment
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadHistoryFragment
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListFragment
import cyvirel.executive.fragments.views.leadsection.leadSearch.SearchLeadListFragment
import cyvirel.executive.fragments.views.leadsection.leadslotsection.LeadSlotSectionFragment
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executiveutils.AppStorePreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Lead jobs: dashboard buckets and slots, bucket list, search, detail and history, drop OTP.
@RunWith(RobolectricTestRunner::class)
class LeadJobsTest {
    /**
     * Stopping Koin here lets the next test's app start its own context.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * The stub backend's sign-in token. Only the drop OTP test uses it, passing it to
     * AppHost.start; the other tests enter through AppHost.leadDashboard.
     */
    private val token = StubBackend.token()

    /**
     * Opens the detail with only the lead id in its arguments, so the fragment has to load the
     * lead itself. leadDetailMenuOpensItsOrder instead passes the whole parcelled lead.
     */
    private fun detail(leadId: String): AppCompatActivity =
        open("LEAD_DETAIL_NEW_FRAGMENT", Bundle().apply { putString("lead_id", leadId) })

    @Test
    fun dashboardCountsBucketsAndOpensPickupSlots() {
        val a = AppHost.leadDashboard()
        // The dashboard's bucket names, read from every text under the fragment on show.
        val board = texts(shown<BaseFragment>(a).requireView())
        assertTrue(board.containsAll(listOf("My Leads", "Pickup Confirmed", "New", "Follow Up")))
        clickRow(shown<BaseFragment>(a).requireView(), "Pickup Confirmed")
        val slots = texts(shown<LeadSlotSectionFragment>(a).requireView())
        assertTrue(slots.containsAll(listOf("My Lead - Pickup Confirmed", "Assigned", "On time", "Delayed", "Morning 8 AM - 12 PM")))
        // the slot's leads, narrowed by the filter's GMV band (Ravi Kumar's is low); Clear shows them all again
        clickRow(shown<LeadSlotSectionFragment>(a).requireView(), "Morning 8 AM - 12 PM")
        // Opens the filter dialog, selects the GMV filter and its third band, then presses the
        // given Apply or Clear button. It returns whether the low-GMV seed lead is still listed.
        fun filter(button: Int): Boolean {
            shown<LeadListFragment>(a).requireView().findViewById<View>(R.id.IVleadFilter).performClick()
            ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.ftByGMV).performClick(); findViewById<View>(R.id.radioButton3).performClick() }.findViewById<View>(button).performClick()
            AppHost.settle()
            return texts(shown<LeadListFragment>(a).requireView()).any { it.contains("Ravi Kumar") }
        }
        // The order matters and && short-circuits. Apply must hide the lead (false, which the !
        // turns true), and only then does Clear run, which must bring it back. If Apply leaves the
        // lead listed, Clear is never tried and the assertion fails.
        assertTrue(!filter(R.id.tvApplyFilter) && filter(R.id.tvClearFilter))
    }

    @Test
    fun bucketListsItsLeads() {
        // a direct order, which the Leads mode neither counts nor lists
        StubBackend.call("v1/oauth/leads/add_lead", mapOf("name" to "Direct Dinesh", "mobile" to "9812340001", "is_direct_order" to "1"))
        // The direct order is added before the dashboard opens, so any count or list that wrongly
        // included it would already show it.
        val a = AppHost.leadDashboard()
        clickRow(shown<BaseFragment>(a).requireView(), "New")
        val list = texts(shown<LeadListFragment>(a).requireView())
        // only the New bucket's leads (newly created leads may push the seed ones off screen)
        assertTrue(list.contains("My Lead - New") && list.any { it.startsWith("Assigned to: ") })
        // No row from another bucket, no Pickup Confirmed seed lead and no direct order may appear
        // in the New list.
        assertTrue(list.none { it == "Pickup Confirmed" || it == "Follow Up" || it.contains("Ravi Kumar") || it.contains("Direct Dinesh") })
    }

    @Test
    fun teamBucketListsTheClustersLeads() {
        val a = AppHost.leadDashboard()
        val board = shown<BaseFragment>(a).requireView()
        // Scrolls the bucket list to its last item so the team buckets at the end are bound and
        // can be found among the views.
        AppHost.views(board).filterIsInstance<RecyclerView>().first().run { scrollToPosition(adapter!!.itemCount - 1) }
        AppHost.settle(1)
        // the team's Dead bucket, the last one: Nikhil Das's lead (cluster 2) is not the signed-in user's cluster's
        var row: View = AppHost.views(board).filterIsInstance<TextView>().last { it.isShown && it.text == "Dead" }
        // Several Dead labels can exist; last with isShown keeps the visible one nearest the end.
        // The loop climbs from that label to the view whose parent is the RecyclerView, which is
        // the row that takes the click. A label with no RecyclerView above it would make the cast
        // fail once the parent is no longer a View.
        while ((row.parent as View) !is RecyclerView) row = row.parent as View
        row.performClick()
        AppHost.settle()
        val list = texts(shown<LeadListFragment>(a).requireView())
        // Passing the list as the message prints every text when the check fails.
        assertTrue(list.toString(), list.contains("My Cluster Lead - Dead") && list.none { it.contains("Nikhil Das") || it.contains("KA07") })
    }

    @Test
    fun searchFromDashboardListsTheMatchingLead() {
        val a = AppHost.leadDashboard()
        // Setting the text does not start a search. The editor action IME_ACTION_SEARCH submits
        // the query the way the keyboard's search key does.
        a.findViewById<EditText>(R.id.searchBarLeadDashBoard).apply { setText("Pooja") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
        val found = shown<SearchLeadListFragment>(a).requireView()
        assertTrue(texts(found).any { it.contains("Pooja Reddy") })
        // the result's action dialog, as its bucket (Converted) allows: "Open order" opens the lead's order, no status update
        found.findViewById<RecyclerView>(R.id.searchLeadListRv).getChildAt(0).performClick()
        AppHost.settle(1)
        // This bucket offers no status update, so the Update status entry must be hidden.
        assertTrue(!ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvStatus).isShown)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOpenOrder).performClick()
        AppHost.settle()
        // Open order starts a separate activity, and its order_id comes from the lead's order in
        // the stub data.
        assertEquals("9003", shadowOf(a).nextStartedActivity.getStringExtra("order_id"))
        // another CR's lead (Vikram Singh's, Pickup Confirmed): its bucket lets the Cluster CR assign it
        a.findViewById<EditText>(R.id.searchBarLeadDashBoard).apply { setText("Sneha") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
        shown<SearchLeadListFragment>(a).requireView().findViewById<RecyclerView>(R.id.searchLeadListRv).getChildAt(0).performClick()
        AppHost.settle(1)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAssignTo).isShown)
    }

    @Test
    fun leadDetailMenuOpensItsOrder() {
        // the converted lead's detail, opened with its list row's lead as the lead lists open it
        val lead = com.google.gson.Gson().fromJson(StubBackend.call("v1/oauth/leads_module/lead_search?search_text=5006").asJsonArray[0], LeadModel::class.java)
        val a = open("LEAD_DETAIL_NEW_FRAGMENT", Bundle().apply { putParcelable("lead_model", lead) })
        // btnUpdate opens the LeadDetailedMenuList sheet, and its tvOrder entry starts the order
        // activity.
        shown<LeadDetailFragment>(a).requireView().findViewById<View>(R.id.btnUpdate).performClick()
        AppHost.settle(1)
        shown<LeadDetailedMenuList>(a).requireView().findViewById<View>(R.id.tvOrder).performClick()
        AppHost.settle()
        assertEquals("9003", shadowOf(a).nextStartedActivity.getStringExtra("order_id"))
    }

    @Test
    fun leadDetailShowsTheLeadAndItsHistory() {
        val a = detail("5003")
        val shownDetail = texts(shown<LeadDetailFragment>(a).requireView())
        assertTrue(shownDetail.any { it.contains("Arjun Mehta") })
        a.findViewById<TextView>(R.id.tvHistory).performClick()
        AppHost.settle()
        val history = texts(shown<LeadHistoryFragment>(a).requireView())
        // The history must show the creation event and no unanswered entry.
        assertTrue(history.contains("Lead created") && !history.contains("Unanswered"))
    }

    @Test
    fun dropOtpMatchesTheOrder() {
        // Starts the app signed in with the stub token and no screen argument, then shows the
        // dialog on its fragment manager directly.
        val a = AppHost.start(token, null) as AppCompatActivity
        val dialog = FragmentFactory.fragmentCustomDialog("DROP_OTP", Bundle().apply { putString("order_id", "9003") }) as DialogFragment
        dialog.show(a.supportFragmentManager, "drop")
        AppHost.settle(1)
        // The OTP the stub holds for order 9003. A matching code closes the dialog, which the
        // check sees as isAdded turning false; wrongDropOtpIsRefused covers the other branch.
        dialog.requireView().findViewById<EditText>(R.id.etDropOtp).setText("4003")
        dialog.requireView().findViewById<View>(R.id.tvVerifyOtp).performClick()
        AppHost.settle()
        assertTrue(!dialog.isAdded)
    }
}
