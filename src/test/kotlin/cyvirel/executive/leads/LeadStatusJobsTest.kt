package cyvirel.executive.leads

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.clickRow
import cyvirel.executive.AppHost.open
import cyvirel.executive.AppHost.row
import cyvirel.executive.AppHost.shown
import cyvirel.executive.AppHost.texts
import cyvirel.executive.StubBackend.call
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.bottomsheets.LeadDetailedMenuList
import cyvirel.executive.fragments.views.leadsection.customdialog.VoicePlayPauseDialog
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadDetailFragment
import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListFragment
import cyvirel.executive.fragments.views.orders.GarageListFragment
import cyvirel.executive.models.eventbus.CarSelectedEvent
import cyvirel.executive.models.eventbus.CrSelectLeadStatus
import cyvirel.executive.models.home.response.UserDetail
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.utils.FragmentFactory
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast

// Lead status jobs from the lead list: follow-up, unanswered, dead, assign, pickup and
// walk-in, drop OTP, masked call to the customer and its voice remark; the lead status screen
// (LEAD_STATUS_FRAGMENT) and its assignee pickers.
@RunWith(RobolectricTestRunner::class)
class LeadStatusJobsTest {
    @After
    fun stopApp() = stopKoin()

    /** Taps [v], which the user must be able to see (a bucket's dialog and the Update menu hide what its key does not offer). */
    private fun click(v: View) { assertTrue(v.isShown); v.performClick(); AppHost.settle() }

    /** The lead as the server keeps it. */
    private fun lead(id: String): JsonObject = call("v1/oauth/leads/get_lead_with_id?id=$id").asJsonObject

    /** A fresh lead of the seed user's (New bucket), so that tests leave the seed leads alone. */
    private fun newLead(name: String, mobile: String, statusId: Int? = null): String {
        val id = call("v1/oauth/leads/add_lead", mapOf("name" to name, "mobile" to mobile, "location" to "Bengaluru",
            "lead_type" to "retail")).asJsonObject.get("lead_id").asString
        statusId?.let { call("v2/oauth/leads_module/update-lead", mapOf("lead_id" to id, "status_id" to "$it")) }
        return id
    }

    /** Lead dashboard → bucket → the lead's row → "Update status" → the lead's detail. */
    private fun detailFromList(bucket: String, name: String): AppCompatActivity {
        val a = AppHost.leadDashboard()
        clickRow(shown<BaseFragment>(a).requireView(), bucket)
        clickRow(shown<LeadListFragment>(a).requireView(), name)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvStatus))
        assertTrue(texts(shown<LeadDetailFragment>(a).requireView()).any { it.contains(name) })
        return a
    }

    /** The detail's "Update" button, then the menu entry [item] of the bottom sheet. */
    private fun menu(a: AppCompatActivity, item: Int) {
        click(a.findViewById(R.id.btnUpdate))
        click(shown<LeadDetailedMenuList>(a).requireView().findViewById(item))
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun followUpFromTheDetailMovesTheLeadToFollowUp() {
        val id = newLead("Fu Lead", "9822200001")
        val a = detailFromList("New", "Fu Lead")
        menu(a, R.id.tvFollowUp)
        val d = latestDialog()
        d.findViewById<TextView>(R.id.tvDateSelection).text = "2030-01-15"
        d.findViewById<TextView>(R.id.tvTimeSelection).text = "11:15:00"
        d.findViewById<EditText>(R.id.etRemarks).setText("Call after payday")
        click(d.findViewById(R.id.btnFollowSave))
        val l = lead(id)
        assertEquals(1150, l.get("status_id").asInt)
        assertEquals("2030-01-15 11:15:00", l.get("fu_time").asString)
        assertEquals("Call after payday", l.get("cr_remark").asString)
        assertEquals(a.getString(R.string.text_lead_updated), ShadowToast.getTextOfLatestToast())
        assertTrue(a.supportFragmentManager.fragments.none { it is LeadDetailFragment })
    }

    @Test
    fun unansweredFromADetailOpenedByLeadIdAlone() {
        val id = newLead("Ua Lead", "9822200002")
        // the lead's deep link and the order list open the detail with only its id
        val a = open("LEAD_DETAIL_NEW_FRAGMENT", Bundle().apply { putString("lead_id", id) })
        menu(a, R.id.tvUnAnswered)
        click(latestDialog().findViewById(R.id.btnAnswerSave))
        val l = lead(id)
        assertEquals(1900, l.get("status_id").asInt)
        assertEquals("2", l.get("follow_up_time").asString)
        assertTrue(a.supportFragmentManager.fragments.none { it is LeadDetailFragment })
    }

    @Test
    fun deadWithReasonAndSubReason() {
        val id = newLead("Dd Lead", "9822200003")
        val a = detailFromList("New", "Dd Lead")
        menu(a, R.id.tvDead)
        val d = shown<DialogFragment>(a).requireView()
        d.findViewById<AppCompatSpinner>(R.id.deadReasonSpinner).setSelection(1)
        AppHost.settle()
        d.findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).setSelection(1)
        d.findViewById<EditText>(R.id.etDeadRemarks).setText("Bought a new car")
        click(d.findViewById(R.id.btnDeadSave))
        // remarks shorter than 30 letters are refused
        assertEquals(a.getString(R.string.text_remarks_enter_30), ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.etDeadRemarks).setText("Bought a new car from the dealer last week")
        click(d.findViewById(R.id.btnDeadSave))
        val l = lead(id)
        assertEquals(2000, l.get("status_id").asInt)
        assertEquals("3", l.get("sub_status_id").asString)
        assertEquals("1", l.get("sub_category_status_id").asString)
        assertEquals("Bought a new car from the dealer last week", l.get("cr_remark").asString)
    }

    @Test
    fun assignToAnotherCrOfTheCluster() {
        val id = newLead("As Lead", "9822200004")
        val a = AppHost.leadDashboard()
        clickRow(shown<BaseFragment>(a).requireView(), "New")
        val list = shown<LeadListFragment>(a)
        clickRow(list.requireView(), "As Lead")
        click(latestDialog().findViewById(R.id.tvAssignTo))
        clickRow(shown<DialogFragment>(a).requireView(), "Vikram Singh")
        assertEquals(102, lead(id).getAsJsonObject("assign_to").get("id").asInt)
        assertTrue(texts(list.requireView()).none { it.contains("As Lead") })
    }

    @Test
    fun pickupAndWalkInScheduleTheLead() {
        val id = newLead("Pu Lead", "9822200005")
        val a = detailFromList("New", "Pu Lead")
        menu(a, R.id.tvPickup)
        val d = shown<DialogFragment>(a).requireView()
        assertEquals("Bengaluru", d.findViewById<TextView>(R.id.tvChooseLocation).text.toString())
        d.findViewById<TextView>(R.id.tvChooseTime).text = "11:00 AM"
        click(d.findViewById(R.id.tvChooseGarage))
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        clickRow(shown<BaseFragment>(a).requireView(), "Speedway Motors")
        click(d.findViewById(R.id.btnPickupSave))
        // remarks are required: nothing is sent without them
        assertEquals(a.getString(R.string.please_add_remarks), ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.etPickupRemarks).setText("Pick up from office")
        click(d.findViewById(R.id.btnPickupSave))
        val l = lead(id)
        assertEquals(900, l.get("status_id").asInt)
        assertEquals("Pickup Scheduled", l.getAsJsonObject("status").get("status_name").asString) // the bucket that lists it
        assertEquals("pickup", l.get("arrival_mode").asString)
        assertEquals("11:00 AM", l.get("pick_up_time").asString)
        assertEquals("201", l.get("garage_id").asString)

        val wid = newLead("Wi Lead", "9822200006")
        val w = detailFromList("New", "Wi Lead")
        menu(w, R.id.tvWalkin)
        val wd = shown<DialogFragment>(w).requireView()
        assertTrue(!wd.findViewById<View>(R.id.tvChooseLocation).isShown)
        wd.findViewById<TextView>(R.id.tvChooseTime).text = "12:00 PM"
        click(wd.findViewById(R.id.tvChooseGarage))
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
        clickRow(shown<BaseFragment>(w).requireView(), "Speedway Motors")
        wd.findViewById<EditText>(R.id.etPickupRemarks).setText("Customer drives in")
        click(wd.findViewById(R.id.btnPickupSave))
        assertEquals("walkin", lead(wid).get("arrival_mode").asString)
        assertEquals(1000, lead(wid).get("status_id").asInt)
    }

    @Test
    fun leadStatusScreenSendsThePickedAssigneeAndCity() {
        val id = newLead("Ls Lead", "9822200008")
        val a = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        val args = Bundle().apply { putString("STATUS_KEY", "Follow Up"); putParcelable("lead_model", Gson().fromJson(lead(id), LeadModel::class.java)) }
        val screen = FragmentFactory.fragment("LEAD_STATUS_FRAGMENT", args)!!
        screen.show(a.supportFragmentManager, "status")
        AppHost.settle(1)
        val v = screen.requireView()
        // a time slot reported without its row's view, as after a configuration change
        v.findViewById<AppCompatSpinner>(R.id.selectTimeSlot).run { onItemSelectedListener!!.onItemSelected(this, null, 1, 1) }
        // CE chosen: the assignee picker is asked for CE users
        v.findViewById<RadioButton>(R.id.selectCE).isChecked = true
        click(v.findViewById(R.id.selectAssignee))
        val picker = a.supportFragmentManager.fragments.last() as DialogFragment
        assertEquals(2, picker.requireArguments().getInt("CE_CR_USER_TYPE"))
        picker.dismiss()
        // a garage picked, then the picked assignee and city are the ones sent
        click(v.findViewById(R.id.garageLeadStatusDetail))
        clickRow(shown<GarageListFragment>(a).requireView(), "Speedway Motors")
        EventBus.getDefault().post(CrSelectLeadStatus(UserDetail(102, "Vikram Singh")))
        EventBus.getDefault().post(CarSelectedEvent(CityDetails(2, fleet = null, name = "Mysuru")))
        v.findViewById<TextView>(R.id.selectDate).text = "2030-01-20"
        click(v.findViewById(R.id.updateLeadStatus))
        click((latestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        val l = lead(id)
        assertEquals(listOf("102", "Mysuru", "2"), listOf(l["assign_to_id"].asString, l["location"].asString, l["location_id"].asString))
        // the user list picker, asked for a type of user, lists the users fetched for it
        val users = FragmentFactory.fragment("USER_LIST", Bundle().apply { putBoolean("CE_CR_FLAG", true); putInt("CE_CR_USER_TYPE", 1) })!!
        users.show(a.supportFragmentManager, "users")
        AppHost.settle()
        assertTrue(texts(users.requireView()).toString(), texts(users.requireView()).contains("Vikram Singh"))
    }

    @Test
    fun wrongDropOtpIsRefused() {
        val a = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        val dialog = FragmentFactory.fragmentCustomDialog("DROP_OTP", Bundle().apply { putString("order_id", "9003") }) as DialogFragment
        dialog.show(a.supportFragmentManager, "drop")
        AppHost.settle(1)
        dialog.requireView().findViewById<EditText>(R.id.etDropOtp).setText("0000")
        click(dialog.requireView().findViewById(R.id.tvVerifyOtp))
        assertTrue(dialog.isAdded)
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun callFromTheDetailVerifiesThenDialsTheCustomer() {
        newLead("Ca Lead", "9822200007")
        val a = detailFromList("New", "Ca Lead")
        shadowOf(a).clickMenuItem(R.id.call)
        AppHost.settle()
        val dial = generateSequence { shadowOf(a).nextStartedActivity }.first { it.action == Intent.ACTION_CALL }
        assertTrue(dial.data.toString().endsWith("9822200007"))
        val log = java.io.File(System.getProperty("stub.server.log")).readLines()
        assertTrue(log.any { it.contains("POST api.workshop.example/v1/oauth/customer/call_verification [") && it.endsWith("-> 200") })
    }

    @Test
    fun voiceRemarkOfTheLeadsOrderPlays() {
        // the recording's stream, as the phone's media player would find it
        val url = "https://files.example/voice/9003.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(65_000, 0))
        val a = AppHost.leadDashboard()
        clickRow(shown<BaseFragment>(a).requireView(), "Converted")
        click(row(shown<LeadListFragment>(a).requireView(), "Pooja Reddy").findViewById(R.id.ivVoice))
        val d = shown<VoicePlayPauseDialog>(a).requireView()
        assertEquals("01:05", d.findViewById<TextView>(R.id.tvDuration).text.toString())
        click(d.findViewById(R.id.ivplay))
        AppHost.settle(3)
        assertTrue(d.findViewById<SeekBar>(R.id.seekBarJobCard).progress >= 2)
    }
}
