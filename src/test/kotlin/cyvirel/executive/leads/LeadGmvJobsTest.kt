package cyvirel.executive.leads

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadDetailFragment
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.utils.FragmentFactory
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowToast

// "LEAD_GMV_EDIT_FRAGMENT": the GMV sheet, opened over a lead's detail screen (dashboard, New bucket, the
// lead's row, its status action) as that screen opens its sheets, stores the band picked on the lead.
@RunWith(RobolectricTestRunner::class)
class LeadGmvJobsTest {
    @After
    fun stopApp() = stopKoin()

    /** Clicks the list row (RecyclerView child) of the top screen that shows [text]. */
    private fun clickRow(a: AppCompatActivity, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val root = a.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().last().requireView()
        fun lists(v: View): List<RecyclerView> = (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } }.orEmpty() + listOfNotNull(v as? RecyclerView)
        // leads that other tests add can push the row below the screen: scroll down to it
        repeat(15) { if (find(root) == null) { lists(root).forEach { it.scrollBy(0, 300) }; AppHost.settle(1) } }
        var row = find(root)!!
        while ((row.parent as View) !is RecyclerView) row = row.parent as View
        row.performClick()
        AppHost.settle()
    }

    @Test
    fun gmvBandPickedIsStoredOnTheLead() {
        val token = StubBackend.token()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
        val a = AppHost.start(token, null) as AppCompatActivity
        BaseFragment.addFragmentUtil(a, FragmentFactory.fragment("LEAD_DASH_BOARD_FRAGMENT", null))
        AppHost.settle()
        clickRow(a, "New")
        clickRow(a, "Arjun Mehta")
        // the row's action dialog: the lead's status row opens its detail screen
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvStatus).performClick()
        AppHost.settle()
        val detail = a.supportFragmentManager.fragments.filterIsInstance<LeadDetailFragment>().last()
        val lead = LeadDetailFragment::class.java.getDeclaredField("leadModel").apply { isAccessible = true }.get(detail) as LeadModel
        val sheet = FragmentFactory.fragmentBottomSheet("LEAD_GMV_EDIT_FRAGMENT", Bundle().apply { putParcelable("lead_model", lead) })!!
        sheet.setTargetFragment(detail, 1)
        sheet.show(detail.parentFragmentManager, sheet::class.java.name)
        AppHost.settle(1)
        sheet.requireView().findViewById<View>(R.id.rbHighGmv).performClick()
        sheet.requireView().findViewById<View>(R.id.tvSaveGmv).performClick()
        AppHost.settle()
        assertEquals(a.getString(R.string.text_lead_updated), ShadowToast.getTextOfLatestToast())
        assertTrue(!sheet.isAdded)
        val req = Request.Builder().url("https://api.workshop.example/v1/oauth/leads_module/lead_search?search_text=5003")
            .header("Authorization", "Bearer $token").build()
        val stored = OkHttpClient().newCall(req).execute().use { JsonParser.parseString(it.body!!.string()) }
            .asJsonObject.getAsJsonArray("data").map { it.asJsonObject }.single { it["lead_id"].asString == "5003" }
        assertEquals("3", stored["gmv_value"].asString)
    }
}
