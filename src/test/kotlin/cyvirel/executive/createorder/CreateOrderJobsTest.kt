package cyvirel.executive.createorder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cyvirel.executive.AppHost
import cyvirel.executive.StubBackend
import cyvirel.executive.R
import cyvirel.executive.fragments.views.createorder.CreateOrderActivity
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.models.home.response.FleetDetails
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// An order created from a lead's "Open Order" through CreateOrderActivity's wizard, and a lead added from its lead search.
@RunWith(RobolectricTestRunner::class)
class CreateOrderJobsTest {
    @Before
    fun freshBus() = resetEventBus()

    @After
    fun stopApp() { stopKoin(); resetEventBus() }

    /** A fresh EventBus, as in a new process: screens of earlier tests, never destroyed, stay subscribed to the old one. */
    private fun resetEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }

    private lateinit var a: Activity

    private fun dump() = (AppHost.screenText(a) + shadowRoots().flatMap { all(it, TextView::class.java) }.map { "dialog: ${it.text}" }).joinToString("\n")

    private fun roots(): List<View> = shadowRoots() + a.window.decorView
    private fun <T : View> all(v: View, type: Class<T>): List<T> = (if (type.isInstance(v) && v.isShown) listOf(type.cast(v)) else emptyList()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /** The shown view with [text] (or text starting with it), in the activity's window or an open dialog. */
    private fun find(text: String, prefix: Boolean = false): View =
        roots().flatMap { all(it, TextView::class.java) }.firstOrNull { it.text.toString() == text || prefix && it.text.startsWith(text) }
            ?: throw AssertionError("no \"$text\" shown:\n" + dump())

    private fun shadowRoots(): List<View> = (a as AppCompatActivity).supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }
        .mapNotNull { (it as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView }.reversed()

    /** The list row (RecyclerView child) that shows [text], scrolling the lists down to it (leads of other tests come first). */
    private fun row(text: String, prefix: Boolean = false): View {
        var v = (1..8).firstNotNullOfOrNull { runCatching { find(text, prefix) }.getOrElse { _ ->
            roots().flatMap { all(it, RecyclerView::class.java) }.forEach { it.scrollBy(0, it.height / 2) }; AppHost.settle(1); null } } ?: find(text, prefix)
        while ((v.parent as View) !is RecyclerView) v = v.parent as View
        return v
    }

    private fun tap(v: View) { v.performClick(); AppHost.settle(3) }
    private fun <T : View> view(id: Int): T = roots().firstNotNullOfOrNull { r ->
        r.findViewById<T>(id)?.takeIf { it.isShown } } ?: throw AssertionError("no ${a.resources.getResourceEntryName(id)}:\n" + dump())

    /** Picks [text] in the popup menu that is showing. */
    private fun pickFromPopup(text: String) {
        fun listIn(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }
        val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.adapter.getView(i, null, list), i, list.adapter.getItemId(i))
        AppHost.settle(1)
    }

    /** Lead list → the lead's Open Order → the fleet picked → CreateOrderActivity as it starts. */
    private fun openOrderFor(bucket: String, lead: String, fleet: String) {
        a = AppHost.leadDashboard()
        tap(row(bucket))
        tap(row(lead))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOpenOrder).also { assertTrue(it.isShown) }) // the bucket offers it
        tap(row(fleet))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(CreateOrderActivity::class.java.name, started.component?.className)
        a = Robolectric.buildActivity(CreateOrderActivity::class.java, started).setup().get()
        AppHost.settle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Saves the order and reads it back in the OrderWrapperActivity that opens: "car / status" of its header. */
    private fun saveAndOpenOrder(): String {
        tap(view(R.id.saveOrderButton))
        val started = shadowOf(a).nextStartedActivity ?: throw AssertionError("no order opened:\n" + dump() +
            "\n" + toast())
        assertEquals(OrderWrapperActivity::class.java.name, started.component?.className)
        val orderId = started.getStringExtra("order_id")!!
        a = Robolectric.buildActivity(OrderWrapperActivity::class.java, started).setup().get()
        AppHost.settle()
        fun line(id: String) = AppHost.screenText(a).first { it.startsWith("$id: ") }.substringAfter(": ")
        assertEquals("Order #$orderId", line("tvOrderStatusId").substringAfter(" | "))
        return line("tvCarBrandName") + " / " + line("tvOrderStatusId").substringBefore(" | ")
    }

    @Test
    fun retailOrderFromALead() {
        openOrderFor("Walk-in", "Divya Menon", "Metro Retail")
        // CAR_DETAILS, filled from the lead; a registration number under 6 characters is refused
        view<EditText>(R.id.edtRegNo).setText("KA04")
        tap(view(R.id.nextButton))
        assertEquals("Please enter a valid registration number", toast())
        view<EditText>(R.id.edtRegNo).setText("KA04GH4567")
        view<EditText>(R.id.odometerReading).setText("42100")
        tap(view(R.id.nextButton))
        // USER_DETAILS: the car has no user yet, so ADD_USER opens filled from the lead
        tap(view(R.id.createOrderAddUser))
        tap(row("Divya Menon"))
        // SAVE_ORDER: car specs, garage from its picker; no order without a gender
        tap(view(R.id.seeAllText))
        find("Engine oil: 3.7 L")
        tap(view(R.id.okayButton))
        tap(view(R.id.edtGarageNewOrder))
        tap(row("Speedway Motors"))
        tap(view(R.id.saveOrderButton))
        assertEquals("Please select gender", toast())
        tap(view(R.id.edtGender))
        pickFromPopup("Male")
        assertEquals("Honda City Sedan / New Order", saveAndOpenOrder())
        // a plain fleet's order has the check-in and job card tabs
        val pager = a.findViewById<ViewPager>(R.id.orderViewPager)
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        assertTrue(titles.toString(), titles.containsAll(listOf("Inventory", "Job Card")))
    }

    @Test
    fun newLeadOfTheLeadSearchCarriesTheAppsRemark() {
        // a CR's lead search for a retail fleet: a number with no lead, its source picked, and the lead is added
        AppHost.start(StubBackend.token(), null)
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity::class.java).putExtra("addLead", 1)
            .putExtra("FLEET", FleetDetails(301, "CityCabs", fleetType = 1))
        a = Robolectric.buildActivity(CreateOrderActivity::class.java, intent).setup().get()
        AppHost.settle()
        view<EditText>(R.id.searchInCreateOrder).setText("9822200099")
        tap(view(R.id.addLead))
        view<Spinner>(R.id.sourceSpinner).setSelection(1)
        tap(view(R.id.sourceSelectAddLead))
        val lead = StubBackend.call("v1/oauth/leads/get_leads_from_mobile?mobile=9822200099").asJsonArray.single().asJsonObject
        assertEquals("Direct order from CRApp", lead["remark"].asString)
    }

    @Test
    fun insuranceOrderForABusinessFleet() {
        openOrderFor("Pickup Scheduled", "Meena Pillai", "QuickDeliver Logistics")
        // BUSINESS_ORDER_SEARCH: the fleet has no car of this number, so it is added
        view<EditText>(R.id.searchBarBusinessOrder).setText("KA09ST9012")
        tap(view(R.id.addBusinessOrder))
        // BUSINESS_ORDER_DETAILS
        view<EditText>(R.id.driverNameEdt).setText("Suresh Driver")
        view<EditText>(R.id.driverPhoneNumberEdt).setText("9811100019")
        view<EditText>(R.id.odometerReading).setText("30500")
        view<EditText>(R.id.edtRegNo).setText("KA09ST9013") // the number corrected here is the car's
        tap(view(R.id.nextButton))
        assertEquals("KA09ST9013", StubBackend.call("v1/oauth/car/get_car_by_reg_no?registration_no=KA09ST9013").asJsonObject["registration_no"].asString)
        // SAVE_ORDER_INSURANCE, as the lead is an insurance lead: type and car variant from their pickers
        // (a Non Cashless order needs the car variant)
        tap(view(R.id.edtInsuraceType))
        tap(row("Non Cashless"))
        tap(view(R.id.saveOrderButton))
        assertEquals("Please select car variant", toast())
        tap(view(R.id.edtCarVariant))
        view<EditText>(R.id.searchInList).setText("i20"); AppHost.settle(1)
        tap(row("i20 VXi Petrol 2018-2024"))
        assertEquals("Hyundai i20 Hatchback / Pickup Complete", saveAndOpenOrder())
        // sending its job card first asks who the order is booked with, and freezes that code
        val pager = a.findViewById<ViewPager>(R.id.orderViewPager)
        pager.currentItem = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == "Job Card" }
        AppHost.settle(3)
        tap(a.findViewById(R.id.btnTwo))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvSave))
        assertEquals("Success", toast())
    }
}
