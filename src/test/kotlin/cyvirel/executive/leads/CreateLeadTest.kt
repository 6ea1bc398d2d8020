package cyvirel.executive.leads

import android.widget.EditText
import android.widget.Spinner
import android.view.View
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.createlead.CreateLeadActivity
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.home.response.FleetDetails
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Job 45: a fleet picked from home opens CreateLeadActivity, whose save stores the lead for that fleet.
@RunWith(RobolectricTestRunner::class)
class CreateLeadTest {
    @After
    fun stopApp() = stopKoin()

    private val token = StubBackend.token()

    private fun openCreateLead(): CreateLeadActivity {
        val home = AppHost.start(token, null)
        EventBus.getDefault().post(FleetSelectedEvent(FleetDetails(id = 301), "HOME"))
        val started = shadowOf(home).nextStartedActivity
        val a = Robolectric.buildActivity(CreateLeadActivity::class.java, started).setup().get()
        AppHost.settle()
        return a
    }

    @Test
    fun fleetLeadIsStored() {
        val a = openCreateLead()
        val mobile = "9812345670"
        a.findViewById<EditText>(R.id.etCreateLeadMobile).setText(mobile)
        a.findViewById<EditText>(R.id.etCreateLeadName).setText("Fleet Driver")
        a.findViewById<Spinner>(R.id.spinnerLeadSource).setSelection(1)
        a.findViewById<View>(R.id.tvAddLead).performClick()
        AppHost.settle()
        assertTrue(a.isFinishing)
        val leads = StubBackend.call("v1/oauth/leads/get_leads_from_mobile?mobile=$mobile").asJsonArray
        assertEquals("301", leads.single().asJsonObject.get("fleet_id").asString)
    }

    @Test
    fun searchListsTheCustomersCars() {
        val a = openCreateLead()
        a.findViewById<EditText>(R.id.etCreateLeadMobile).setText("9811100001")
        a.findViewById<View>(R.id.tvSearchUser).performClick()
        AppHost.settle()
        assertTrue(AppHost.screenText(a).contains("tvCarName: Maruti Suzuki Swift Hatchback"))
    }
}
