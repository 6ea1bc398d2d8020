package cyvirel.executive.orders

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.orders.OrderSearchPartServiceFragment
import cyvirel.executive.fragments.views.orders.OrderSubPartServiceFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Job 25 (part search): the Estimate tab's "add parts" search finds a part by name, its work is picked and saved on the estimate.
@RunWith(RobolectricTestRunner::class)
class PartSearchTest {
    @After
    fun stopApp() = stopKoin()

    /** The first shown view under [root] matching [test] (list rows repeat ids). */
    private fun shownView(root: View, test: (View) -> Boolean): View {
        if (root.isShown && test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount)
            runCatching { return shownView(root.getChildAt(i), test) }
        throw NoSuchElementException("no such shown view")
    }

    @Test
    fun partFoundByNameIsSavedOnTheEstimate() {
        val app = RuntimeEnvironment.getApplication()
        cyvirel.executiveutils.AppStorePreferences().putString(app, "Authorization", StubBackend.token())
        val intent = Intent(app, OrderWrapperActivity::class.java).putExtra("order_id", "9005")
        val activity = Robolectric.buildActivity(OrderWrapperActivity::class.java, intent).setup().get()
        AppHost.settle()
        val pager = activity.findViewById<ViewPager>(R.id.orderViewPager)
        val index = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == "Estimate" }
        pager.currentItem = index
        AppHost.settle(4)
        val estimate = (pager.adapter as OrderDetailsPagerAdapter).getItem(index).requireView()
        shownView(estimate) { it.id == R.id.addPackageServicesJobCard }.performClick()
        AppHost.settle(2)

        val search = activity.supportFragmentManager.fragments.filterIsInstance<OrderSearchPartServiceFragment>().first().requireView()
        search.findViewById<EditText>(R.id.searchBar).setText("clutch")
        AppHost.settle(3)
        val rows = search.findViewById<RecyclerView>(R.id.partsServicesList)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { row -> runCatching { shownView(row) { it is TextView && it.text == "Clutch Plate" } }.isSuccess }.performClick()
        AppHost.settle(2)
        val subPart = activity.supportFragmentManager.fragments.filterIsInstance<OrderSubPartServiceFragment>().first().requireView()
        (shownView(subPart) { it.id == R.id.name } as CheckBox).isChecked = true
        subPart.findViewById<View>(R.id.add).performClick()
        AppHost.settle(2)
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()

        var result: Event<ResultState>? = null
        val viewModel = activity.viewModel as OrderViewModel
        (viewModel.orderEstimateStatus as LiveData<Event<ResultState>>).observeForever { result = it }
        viewModel.getOrderEstimate(hashMapOf("order_id" to "9005"))
        AppHost.settle(3)
        val stored = (result!!.peekContent() as ResultState.Success).data as OrderEstimateResponseModel
        // the part comes back among the items the estimate tab lists
        val names = stored.gstGoMechEstimateItems!!.map { it.serviceName }
        assertTrue(names.toString(), names.contains("Clutch Plate"))
    }
}
