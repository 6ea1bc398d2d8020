/*
 * addPart walks from order 9005's Estimate tab through the part search and the sub-part screen,
 * and pickBrand drives the brand choice. Both find views that repeat in lists through shownView,
 * which takes the first shown match. One test adds a part and saves the estimate with btnOne. The
 * other also picks a brand, opens the item's detail, picks another brand and saves the detail
 * before btnOne. Each test then reads the estimate back from StubBackend into
 * OrderEstimateResponseModel with Gson and finds the part by serviceName.
 */
package cyvirel.executive.orders

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.orders.OrderSearchPartServiceFragment
import cyvirel.executive.fragments.views.orders.OrderSubPartServiceFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// Part search: the Estimate tab's "add parts" search finds a part by name, its work is picked and saved on the estimate; a part with brands is saved with the brand picked in the brand choice, which its item's detail offers again.
@RunWith(RobolectricTestRunner::class)
class PartSearchTest {
    /**
     * Ends each test by stopping Koin, whose single global context would otherwise still be
     * running when the next test starts it.
     */
    @After
    fun stopApp() = stopKoin()

    /** The first shown view under [root] matching [test] (list rows repeat ids). */
    private fun shownView(root: View, test: (View) -> Boolean): View = AppHost.views(root).first { it.isShown && test(it) }

    /** On order 9005's Estimate tab, searches [query], picks the part [name] and adds its first work done. */
    private fun addPart(query: String, name: String): OrderWrapperActivity {
        val activity = AppHost.openOrder("9005", "Estimate")
        val estimate = AppHost.page(activity).requireView()
        shownView(estimate) { it.id == R.id.addPackageServicesJobCard }.performClick()
        AppHost.settle(2)

        val search = activity.supportFragmentManager.fragments.filterIsInstance<OrderSearchPartServiceFragment>().first().requireView()
        search.findViewById<EditText>(R.id.searchBar).setText(query)
        AppHost.settle(3)
        // childCount counts only the rows the RecyclerView has laid out, so the part must be among
        // them. runCatching turns shownView's NoSuchElementException into false, and when no row
        // holds a shown TextView reading exactly name, first throws and fails the test.
        val rows = search.findViewById<RecyclerView>(R.id.partsServicesList)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { row -> runCatching { shownView(row) { it is TextView && it.text == name } }.isSuccess }.performClick()
        AppHost.settle(2)
        // The work's CheckBox below has its state set directly, not by a click, before Add.
        val subPart = activity.supportFragmentManager.fragments.filterIsInstance<OrderSubPartServiceFragment>().first().requireView()
        (shownView(subPart) { it.id == R.id.name } as CheckBox).isChecked = true
        subPart.findViewById<View>(R.id.add).performClick()
        AppHost.settle(2)
        return activity
    }

    /** In the brand choice last opened: a tap on [brand]'s name opens its details; a tap on a detail's radio picks it and Add hands it on. */
    private fun pickBrand(activity: OrderWrapperActivity, brand: String) {
        // Matched by simple class name only; last takes the one added latest, since pickBrand also
        // runs for the choice reopened from the item's detail.
        val brands = activity.supportFragmentManager.fragments.last { it.javaClass.simpleName == "BrandSelectFragment" }.requireView()
        shownView(brands) { it.id == R.id.tvBrandName && (it as TextView).text == brand }.performClick()
        AppHost.settle()
        // Unlike the name, the radio is not matched by brand: the first shown one is taken.
        shownView(brands) { it.id == R.id.rbBrand }.performClick()
        brands.findViewById<View>(R.id.add).performClick()
        AppHost.settle(2)
    }

    @Test
    fun partWithBrandsIsSavedWithThePickedBrand() {
        val activity = addPart("headlamp", "Headlamp Bulb")
        pickBrand(activity, "Osram")

        // the item's detail shows the brand picked and offers the brand list again; the brand picked there is saved with the item
        AppHost.views(AppHost.row(AppHost.page(activity).requireView(), "Headlamp Bulb")).first { it.id == R.id.mechWrapper }.performClick()
        AppHost.settle(2)
        val detail = activity.supportFragmentManager.fragments.first { it.javaClass.simpleName == "OrderEstimateDetailFragment" }.requireView()
        // Checking Osram before the second pick shows that the first pick reached the item, so the
        // final Philips shows that the second pick replaced it.
        assertEquals("Osram", detail.findViewById<TextView>(R.id.brand).text.toString())
        detail.findViewById<View>(R.id.brand).performClick()
        AppHost.settle()
        pickBrand(activity, "Philips")
        detail.findViewById<View>(R.id.btn_save).performClick()
        AppHost.settle(2)
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()

        // Gson maps the backend's reply onto the response model, and !! below fails the test when
        // the estimate lists no items.
        val stored = Gson().fromJson(StubBackend.call("v1/oauth/order/get_estimate_order?order_id=9005"), OrderEstimateResponseModel::class.java)
        val part = stored.gstGoMechEstimateItems!!.first { it.serviceName == "Headlamp Bulb" }
        assertEquals("Philips", part.brand)
    }

    @Test
    fun partFoundByNameIsSavedOnTheEstimate() {
        val activity = addPart("clutch", "Clutch Plate")
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()

        val stored = Gson().fromJson(StubBackend.call("v1/oauth/order/get_estimate_order?order_id=9005"), OrderEstimateResponseModel::class.java)
        // the part comes back among the items the estimate tab lists
        val names = stored.gstGoMechEstimateItems!!.map { it.serviceName }
        // names is the failure message, so a miss lists what the estimate holds.
        assertTrue(names.toString(), names.contains("Clutch Plate"))
    }
}
