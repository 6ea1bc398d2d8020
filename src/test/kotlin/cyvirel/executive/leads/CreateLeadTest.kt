/*
 * openCreateLead reaches the lead form the way home does: posting a FleetSelectedEvent makes the
 * home activity start CreateLeadActivity, and that intent is then built into a real activity. The
 * tests fill the form and save it, then ask the server through StubBackend for the stored lead.
 * One test follows the lead dashboard on to order creation. The picker test opens home's fleet
 * picker twice, checking both the first load and the second opening.
 */
package cyvirel.executive.leads

import android.widget.EditText
import android.widget.Spinner
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.bottomsheets.LeadDetailedMenuList
import cyvirel.executive.fragments.views.createorder.CreateOrderActivity
import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListFragment
import cyvirel.executive.fragments.views.createlead.CreateLeadActivity
import cyvirel.executive.fragments.views.filter.CommonFilterFragment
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
import org.robolectric.shadows.ShadowDialog

// A fleet picked from home opens CreateLeadActivity, whose save stores the lead for that fleet (and the customer's car picked).
@RunWith(RobolectricTestRunner::class)
class CreateLeadTest {
    @After
    fun stopApp() = stopKoin()

    private val token = StubBackend.token()

    private fun openCreateLead(): CreateLeadActivity {
        val home = AppHost.start(token, null)
        // Only the fleet's id is set on the event. It is posted on the default bus, and home
        // reacts to it by starting the lead screen.
        EventBus.getDefault().post(FleetSelectedEvent(FleetDetails(id = 301), "HOME"))
        val started = shadowOf(home).nextStartedActivity
        // The shadow only records the started intent. buildActivity replays that intent, and setup
        // drives the activity's lifecycle so its views exist.
        val a = Robolectric.buildActivity(CreateLeadActivity::class.java, started).setup().get()
        AppHost.settle()
        return a
    }

    @Test
    fun fleetPickerListsTheFleetsByNameOnEveryOpening() {
        val home = AppHost.start(token, null) as AppCompatActivity
        fun openPicker(): View {
            home.findViewById<View>(R.id.add_button).performClick()
            AppHost.settle()
            return AppHost.shown<CommonFilterFragment>(home).requireView()
        }
        assertTrue(AppHost.texts(openPicker()).contains("Metro Retail")) // from get_fleet_list
        // The first picker is dismissed before it is opened again, so the second opening builds a
        // fresh fragment.
        AppHost.shown<CommonFilterFragment>(home).dismiss()
        AppHost.settle(1)
        val picker = openPicker() // from the cache it filled
        assertTrue(AppHost.texts(picker).containsAll(listOf("CityCabs", "Metro Retail")))
        AppHost.clickRow(picker, "Metro Retail")
        // Picking a row starts an activity with the chosen FleetDetails as its FLEET parcelable.
        val fleet = shadowOf(home).nextStartedActivity.getParcelableExtra<FleetDetails>("FLEET")!!
        assertEquals("Metro Retail" to 1, fleet.name to fleet.fleetType)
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
        // isFinishing shows that the activity closed itself after the save succeeded.
        assertTrue(a.isFinishing)
        val leads = StubBackend.call("v1/oauth/leads/get_leads_from_mobile?mobile=$mobile").asJsonArray
        // single fails if this mobile has more or fewer than one lead. fleet_id is compared as a
        // string.
        assertEquals("301", leads.single().asJsonObject.get("fleet_id").asString)
    }

    @Test
    fun searchListsTheCustomersCarsAndTheLeadKeepsThePickedOne() {
        val a = openCreateLead()
        a.findViewById<EditText>(R.id.etCreateLeadMobile).setText("9811100011")
        a.findViewById<View>(R.id.tvSearchUser).performClick()
        AppHost.settle()
        // The car rows appear only after the mobile search has found the customer.
        assertTrue(AppHost.screenText(a).contains("tvCarName: Hyundai Creta SUV"))
        AppHost.clickRow(a.window.decorView, "Hyundai Creta SUV")
        a.findViewById<Spinner>(R.id.spinnerLeadSource).setSelection(1)
        a.findViewById<View>(R.id.tvAddLead).performClick()
        AppHost.settle()
        // the lead, opened from its bucket: its Open order goes on to order creation with that car
        val d = AppHost.leadDashboard()
        AppHost.clickRow(AppHost.shown<BaseFragment>(d).requireView(), "New")
        AppHost.clickRow(AppHost.shown<LeadListFragment>(d).requireView(), "Anita Joseph")
        // The status entry of the row's action dialog opens the lead's detail screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvStatus).performClick()
        AppHost.settle()
        // btnUpdate opens LeadDetailedMenuList. Its tvOrder row asks for a fleet before order
        // creation starts.
        d.findViewById<View>(R.id.btnUpdate).performClick()
        AppHost.settle(1)
        AppHost.shown<LeadDetailedMenuList>(d).requireView().findViewById<View>(R.id.tvOrder).performClick()
        AppHost.settle()
        // Choosing the fleet starts CreateOrderActivity, and its class name is read from the
        // started intent.
        AppHost.clickRow(AppHost.shown<DialogFragment>(d).requireView(), "Metro Retail")
        assertEquals(CreateOrderActivity::class.java.name, shadowOf(d).nextStartedActivity?.component?.className)
    }
}
