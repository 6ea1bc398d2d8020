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
    @After
    fun stopApp() = stopKoin()

    private val token = StubBackend.token()

    private fun detail(leadId: String): AppCompatActivity =
        open("LEAD_DETAIL_NEW_FRAGMENT", Bundle().apply { putString("lead_id", leadId) })

    @Test
    fun dashboardCountsBucketsAndOpensPickupSlots() {
        val a = AppHost.leadDashboard()
        val board = texts(shown<BaseFragment>(a).requireView())
        assertTrue(board.containsAll(listOf("My Leads", "Pickup Confirmed", "New", "Follow Up")))
        clickRow(shown<BaseFragment>(a).requireView(), "Pickup Confirmed")
        val slots = texts(shown<LeadSlotSectionFragment>(a).requireView())
        assertTrue(slots.containsAll(listOf("My Lead - Pickup Confirmed", "Assigned", "On time", "Delayed", "Morning 8 AM - 12 PM")))
    }

    @Test
    fun bucketListsItsLeads() {
        val a = AppHost.leadDashboard()
        clickRow(shown<BaseFragment>(a).requireView(), "New")
        val list = texts(shown<LeadListFragment>(a).requireView())
        // only the New bucket's leads (newly created leads may push the seed ones off screen)
        assertTrue(list.contains("My Lead - New") && list.contains("Filter by CR") && list.any { it.startsWith("Assigned to: ") })
        assertTrue(list.none { it == "Pickup Confirmed" || it == "Follow Up" || it.contains("Ravi Kumar") })
    }

    @Test
    fun searchFromDashboardListsTheMatchingLead() {
        val a = AppHost.leadDashboard()
        a.findViewById<EditText>(R.id.searchBarLeadDashBoard).apply { setText("Pooja") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.settle()
        val found = shown<SearchLeadListFragment>(a).requireView()
        assertTrue(texts(found).any { it.contains("Pooja Reddy") })
        // the result's action dialog: "Open order" opens the lead's order; "Update status" opens the
        // lead's detail, whose menu also opens the order
        fun action(id: Int) {
            found.findViewById<RecyclerView>(R.id.searchLeadListRv).getChildAt(0).performClick()
            AppHost.settle(1)
            ShadowDialog.getLatestDialog().findViewById<View>(id).apply { assertTrue(isShown) }.performClick()
            AppHost.settle()
        }
        action(R.id.tvOpenOrder)
        assertEquals("9003", shadowOf(a).nextStartedActivity.getStringExtra("order_id"))
        action(R.id.tvStatus)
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
        assertTrue(history.contains("Lead created") && !history.contains("Unanswered"))
    }

    @Test
    fun dropOtpMatchesTheOrder() {
        val a = AppHost.start(token, null) as AppCompatActivity
        val dialog = FragmentFactory.fragmentCustomDialog("DROP_OTP", Bundle().apply { putString("order_id", "9003") }) as DialogFragment
        dialog.show(a.supportFragmentManager, "drop")
        AppHost.settle(1)
        dialog.requireView().findViewById<EditText>(R.id.etDropOtp).setText("4003")
        dialog.requireView().findViewById<View>(R.id.tvVerifyOtp).performClick()
        AppHost.settle()
        assertTrue(!dialog.isAdded)
    }
}
