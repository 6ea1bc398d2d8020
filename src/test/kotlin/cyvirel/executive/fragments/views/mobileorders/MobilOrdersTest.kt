/*
 * Walks the pending partner order list opened from the side menu. One order is edited on its edit
 * screen, another is rejected, and the edited one is accepted; the approved tab is then checked
 * for the edit and the new total. Each RecyclerView is measured and laid out by hand on a
 * 1080x6000 surface before its rows are read, so every row has a bound view holder. row and ids
 * read orders by their "Order Id - " labels, and texts gathers a row's strings so a picker row can
 * be found by its content.
 */
package cyvirel.executive.fragments.views.mobileorders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

// The side menu's "Mobil orders" (MOBILE_SCREEN_FRAGMENT) lists pending partner orders; an
// order is edited (MOBIL_EDIT, a variant added from its picker), one rejected, one accepted, and the approved list shows the edit.
@RunWith(RobolectricTestRunner::class)
class MobilOrdersTest {
    /**
     * Stops Koin's global context so the next test's app can start its own.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * last takes the newest attached list fragment, so lookups land on the list screen on top.
     */
    private fun list(a: AppCompatActivity) = a.supportFragmentManager.fragments.last { it is MobilOrdersFragment }.requireView()
        .findViewById<RecyclerView>(R.id.rvMobileOrders)

    /** The list's rows, laid out on a tall screen so that every row is bound. */
    private fun rows(a: AppCompatActivity) = list(a).let { rv -> items(rv) }

    private fun items(rv: RecyclerView): List<View> {
        // The exact specs force a height of 6000 pixels, tall enough that no row is left unbound.
        // For an unbound row, findViewHolderForAdapterPosition would give null and the !! below
        // would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Depth-first over the whole tree, collecting text from leaf views only; leaves that are not
     * TextViews add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    private fun row(a: AppCompatActivity, orderId: String) = rows(a).first { it.findViewById<TextView>(R.id.tvOrderId).text == "Order Id - $orderId" }

    /**
     * Strips the label prefix to give bare ids; for example, "Order Id - MB7001" becomes MB7001.
     */
    private fun ids(a: AppCompatActivity) = rows(a).map { it.findViewById<TextView>(R.id.tvOrderId).text.toString().removePrefix("Order Id - ") }

    @Test
    fun pendingOrdersAreEditedRejectedAndAccepted() {
        val a = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        a.findViewById<View>(R.id.menu_button).performClick()
        AppHost.settle(2)
        a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "HomeMenuListFragment" }
            .requireView().findViewById<View>(R.id.tvMobilScreen).performClick()
        AppHost.settle()
        assertEquals(listOf("MB7001", "MB7002"), ids(a))

        // edit: the can becomes a barrel (208 L)
        row(a, "MB7001").findViewById<View>(R.id.tvEdit).performClick()
        AppHost.settle(2)
        val edit = a.supportFragmentManager.fragments.last { it.javaClass.simpleName == "MobileEditFragment" }.requireView()
        val item = items(edit.findViewById(R.id.rvMobileOrders))[0]
        // The type field opens a list dialog, and item 0 of it is picked.
        item.findViewById<View>(R.id.tvType).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L) // "Barrel"
        // a variant is added from the picker, whose rows are sorted by name
        edit.findViewById<View>(R.id.tvSelectVariant).performClick()
        AppHost.settle(2)
        val picker = a.supportFragmentManager.fragments.last { it.javaClass.simpleName == "CommonFilterFragment" }.requireView()
        // The picker row is found by the variant's name among its texts rather than by position.
        items(picker.findViewById(R.id.commonListFilter)).first { texts(it).contains("Mobil Super 10W-30") }.performClick()
        AppHost.settle(2)
        // The added variant is appended as the last row of the edit list.
        assertEquals("Mobil Super 10W-30", items(edit.findViewById(R.id.rvMobileOrders)).last().findViewById<TextView>(R.id.tvItemName).text.toString())
        edit.findViewById<View>(R.id.btnUpdate).performClick()
        AppHost.settle()

        row(a, "MB7002").findViewById<View>(R.id.tvReject).performClick()
        AppHost.settle()
        // Rejecting an order removes it from the pending list at once.
        assertEquals(listOf("MB7001"), ids(a))
        row(a, "MB7001").findViewById<View>(R.id.tvAccept).performClick()
        AppHost.settle()
        // Accepting the only remaining order leaves the pending list empty.
        assertEquals(emptyList<String>(), ids(a))

        // The approved tab sits outside the list's own view, so it is looked up from the root
        // view.
        list(a).rootView.findViewById<View>(R.id.tvApproved).performClick()
        AppHost.settle()
        // An approved order's items are a nested RecyclerView, laid out the same way before
        // reading.
        val approved = items(row(a, "MB7001").findViewById(R.id.rvOrderItems))[0]
        assertEquals("Barrel", approved.findViewById<TextView>(R.id.tvType).text.toString())
        assertEquals("208L", approved.findViewById<TextView>(R.id.tvSize).text.toString())
        // 208 L x 2 and the added litre, at the ₹ 303 a litre the edit counts
        assertEquals("Total Amount - Rs 126351.0", row(a, "MB7001").findViewById<TextView>(R.id.tvAmount).text.toString())
    }
}
