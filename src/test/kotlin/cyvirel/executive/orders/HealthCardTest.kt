package cyvirel.executive.orders

import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.fragments.adapters.orders.HealthCardAdapter
import cyvirel.executive.models.orders.HealthCardParent
import cyvirel.executive.fragments.views.orders.HealthCardFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

// The order's "Health Card" tab (HEALTH_CARD_FRAGMENT): services are marked and saved (a red
// one with a sub-service swiped defective); a service left unmarked is, after the warning, saved as
// fine (green), and the saved card comes back. The tab stays on an order through its estimate's loads.
// A recycled sub-service row shows, edits and taps only the child it is bound to.
@RunWith(RobolectricTestRunner::class)
class HealthCardTest {
    @After
    fun stopApp() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun healthCard(): Pair<OrderWrapperActivity, RecyclerView> {
        val a = AppHost.openOrder("9002", "Health Card")
        val card = a.supportFragmentManager.fragments.first { it is HealthCardFragment }.requireView()
        return a to generateSequence(listOf(card)) { l -> l.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() } }
            .takeWhile { it.isNotEmpty() }.flatten().filterIsInstance<RecyclerView>().first()
    }

    /** The card's rows, laid out on a tall screen so that every row is bound. */
    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun isLit(row: View, id: Int, color: Int) =
        (row.findViewById<ImageView>(id).colorFilter as PorterDuffColorFilter).color == ContextCompat.getColor(row.context, color)

    @Test
    fun markedHealthCardIsSavedAndComesBack() {
        var (a, rv) = healthCard()
        assertEquals(listOf("Engine", "Brakes", "Tyres"), rows(rv).map { it.findViewById<TextView>(R.id.tvServicesHF).text.toString() })
        // Engine is marked red: its sub-services open under it, and a swipe marks one defective
        rows(rv)[0].findViewById<View>(R.id.ivRedSignHF).performClick()
        val subs = (rows(rv)[0] as ViewGroup).children.filterIsInstance<RecyclerView>().single()
        assertEquals(listOf("Engine oil level", "Engine mounting"),
            (0 until subs.childCount).map { subs.getChildAt(it).findViewById<TextView>(R.id.tvSubServicesSSHF).text.toString() })
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(subs.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        swipe.onSwiped(subs.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        rows(rv)[1].findViewById<View>(R.id.ivGreenSignHF).performClick()
        a.findViewById<View>(R.id.btnOne).performClick()
        // "Tyres" is unmarked: the warning's OK saves it as fine
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle()

        val reopened = healthCard()
        rv = reopened.second
        assertEquals(listOf(false, true, true), rows(rv).map { isLit(it, R.id.ivGreenSignHF, R.color.colorGreen) })
        assertEquals(listOf(true, false, false), rows(rv).map { isLit(it, R.id.ivRedSignHF, R.color.colorRed) })
        // the order's summary now offers the saved card for editing
        AppHost.selectTab(reopened.first, "Summary")
        assertTrue(AppHost.screenText(reopened.first).contains("tvReviewLink: " + app.getString(R.string.text_edit_health_card)))
    }

    @Test
    fun recycledSubServiceRowShowsOnlyItsOwnChild() {
        val (_, rv) = healthCard()
        rows(rv)[0].findViewById<View>(R.id.ivRedSignHF).performClick()
        val subs = (rows(rv)[0] as ViewGroup).children.filterIsInstance<RecyclerView>().single()
        val adapter = rv.adapter as HealthCardAdapter
        val holder = subs.findViewHolderForAdapterPosition(0) as HealthCardAdapter.CViewHolder
        // the row shows a manually entered child, then is recycled for a ticked one and an unmarked one
        val other = HealthCardParent.HealthCardChild("7_2", "Others")
        val ticked = HealthCardParent.HealthCardChild("1_1", "Engine oil level", status = 1)
        val engine = adapter.getCurrentAllItem()[0]
        adapter.onBindChildViewHolder(holder, other, engine, 0)
        adapter.onBindChildViewHolder(holder, ticked, engine, 0)
        holder.itemView.findViewById<EditText>(R.id.etOtherSubServiceGomechReportsSSHF).setText("Oil low")
        holder.itemView.performClick()
        assertEquals(listOf("", "Oil low", false), listOf(other.goMechReport, ticked.goMechReport, other.isOthersEditBoxClick))
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.ivRightSignSSHF).visibility)
        adapter.onBindChildViewHolder(holder, HealthCardParent.HealthCardChild("1_2", "Engine mounting"), engine, 0)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.ivRightSignSSHF).visibility)
    }

    @Test
    fun fleetOrderKeepsItsPagesWhenItsJobCardIsSent() {
        // CityCabs' orders have no Inventory or Job Card page; each estimate load keeps the Health Card page
        val a = AppHost.openOrder("9004", "Estimate")
        AppHost.selectTab(a, "Summary")
        val summary = AppHost.views(AppHost.page(a).requireView()).filterIsInstance<RecyclerView>().first()
        rows(summary)[2].findViewById<View>(R.id.sendPdf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesTV).performClick()
        AppHost.settle()
        val pager = a.findViewById<androidx.viewpager.widget.ViewPager>(R.id.orderViewPager)
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        assertTrue(titles.toString(), !a.isFinishing && titles.containsAll(listOf("Health Card", "History")))
    }
}
