package cyvirel.executive

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.orders.OrderEstimateDetailFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import androidx.lifecycle.LiveData
import cyvirel.executive.models.orders.response.JobCardWrapperModel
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

// The order screen's work tabs, opened as the app opens an order (OrderWrapperActivity with "order_id").
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    @After
    fun stopApp() = stopKoin()

    private fun openOrder(id: String): OrderWrapperActivity {
        val app = RuntimeEnvironment.getApplication()
        cyvirel.executiveutils.AppStorePreferences().putString(app, "Authorization", StubBackend.token())
        val intent = Intent(app, OrderWrapperActivity::class.java).putExtra("order_id", id)
        val activity = Robolectric.buildActivity(OrderWrapperActivity::class.java, intent).setup().get()
        AppHost.settle()
        return activity
    }

    /** Switches to the tab titled [title] as the user's tap would, and returns that page's fragment. */
    private fun tab(activity: OrderWrapperActivity, title: String): Fragment {
        val pager = activity.findViewById<ViewPager>(R.id.orderViewPager)
        val index = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == title }
        pager.currentItem = index
        AppHost.settle(4)
        return (pager.adapter as cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter).getItem(index)
    }

    /** The first shown view with [id] under [root] (list rows repeat ids). */
    private fun shownView(root: View, id: Int): View {
        if (root.id == id && root.isShown) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount)
            runCatching { return shownView(root.getChildAt(i), id) }
        throw NoSuchElementException("no shown view ${root.resources.getResourceEntryName(id)}")
    }

    private inline fun <reified T> shown(activity: OrderWrapperActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Calls [call] on the order screen's OrderViewModel and returns what [live] then delivers. */
    private fun fetch(activity: OrderWrapperActivity, live: LiveData<Event<ResultState>>, call: OrderViewModel.() -> Unit): Any? {
        var result: Event<ResultState>? = null
        live.observeForever { result = it }
        (activity.viewModel as OrderViewModel).call()
        AppHost.settle(3)
        return (result!!.peekContent() as ResultState.Success).data
    }

    @Test
    fun editedEstimatePriceIsSavedAndComesBack() {
        val price = (100 + System.nanoTime() % 900).toString()
        val activity = openOrder("9005")
        shownView(tab(activity, "Estimate").requireView(), R.id.mechWrapper).performClick()
        AppHost.settle(2)
        val detail = shown<OrderEstimateDetailFragment>(activity).requireView()
        detail.findViewById<EditText>(R.id.price).setText(price)
        detail.findViewById<View>(R.id.btn_save).performClick()
        AppHost.settle(2)
        activity.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()

        val viewModel = activity.viewModel as OrderViewModel
        val stored = fetch(activity, viewModel.orderEstimateStatus) { getOrderEstimate(hashMapOf("order_id" to "9005")) }
        val prices = (stored as OrderEstimateResponseModel).gstGoMechEstimateItems!!.map { it.price?.toDouble() }
        assertTrue(prices.contains(price.toDouble()))
    }

    @Test
    fun savedJobCardIsStored() {
        val activity = openOrder("9005")
        tab(activity, "Job Card")
        // the screen's save call must come back as a success (fetch fails otherwise)
        fetch(activity, (activity.viewModel as OrderViewModel).saveJobCardStatus()) {
            activity.findViewById<View>(R.id.btnOne).performClick()
        }

        val viewModel = activity.viewModel as OrderViewModel
        val stored = fetch(activity, viewModel.orderJobCardStatus) { getJobCardByOrderId("", "9005") }
        val names = (stored as JobCardWrapperModel).serviceItemModels!!.map { it?.serviceName }
        assertTrue(names.toString(), names.containsAll(listOf("AC Gas Refill", "Cabin Filter", "Labour - AC")))
    }
}
