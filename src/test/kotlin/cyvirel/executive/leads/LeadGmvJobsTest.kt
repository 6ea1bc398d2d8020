/*
 * A lead's detail screen is reached through the dashboard. The GMV sheet is then built with
 * FragmentFactory and shown over that screen directly. The lead model is read from the detail
 * fragment's private leadModel field by reflection and passed in the bundle under lead_model. The
 * detail fragment is set as the sheet's target. After the save, the test checks the toast, that
 * the sheet has closed, and the value the lead search returns.
 */
package cyvirel.executive.leads

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadDetailFragment
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.utils.FragmentFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// "LEAD_GMV_EDIT_FRAGMENT": the GMV sheet, opened over a lead's detail screen (dashboard, New bucket, the
// lead's row, its status action) as that screen opens its sheets, stores the band picked on the lead.
@RunWith(RobolectricTestRunner::class)
class LeadGmvJobsTest {
    @After
    fun stopApp() = stopKoin()

    /**
     * The last BaseFragment is the screen shown most recently, so each tap goes to the list on
     * top.
     */
    private fun clickRow(a: AppCompatActivity, text: String) =
        AppHost.clickRow(a.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().last().requireView(), text)

    @Test
    fun gmvBandPickedIsStoredOnTheLead() {
        val a = AppHost.leadDashboard()
        clickRow(a, "New")
        clickRow(a, "Arjun Mehta")
        // the row's action dialog: the lead's status row opens its detail screen
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvStatus).performClick()
        AppHost.settle()
        val detail = a.supportFragmentManager.fragments.filterIsInstance<LeadDetailFragment>().last()
        val lead = LeadDetailFragment::class.java.getDeclaredField("leadModel").apply { isAccessible = true }.get(detail) as LeadModel
        // The result is nullable, and the !! fails the test if the key yields no sheet.
        val sheet = FragmentFactory.fragmentBottomSheet("LEAD_GMV_EDIT_FRAGMENT", Bundle().apply { putParcelable("lead_model", lead) })!!
        sheet.setTargetFragment(detail, 1)
        // The sheet goes on the detail fragment's own manager, tagged with the sheet's class name.
        sheet.show(detail.parentFragmentManager, sheet::class.java.name)
        AppHost.settle(1)
        // Choosing the high band and saving is expected to store gmv_value 3 on the lead.
        sheet.requireView().findViewById<View>(R.id.rbHighGmv).performClick()
        sheet.requireView().findViewById<View>(R.id.tvSaveGmv).performClick()
        AppHost.settle()
        assertEquals(a.getString(R.string.text_lead_updated), ShadowToast.getTextOfLatestToast())
        assertTrue(!sheet.isAdded)
        // The search is by the lead's id, and single keeps only the exact lead_id match among the
        // results.
        val stored = StubBackend.call("v1/oauth/leads_module/lead_search?search_text=5003")
            .asJsonArray.map { it.asJsonObject }.single { it["lead_id"].asString == "5003" }
        assertEquals("3", stored["gmv_value"].asString)
    }
}
