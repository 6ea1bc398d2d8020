/*
 * Writes an order id list to the etdPopup node and checks AppHost.top, then clears the node and
 * checks again. This covers both the listener path that opens the popup and the one that closes
 * it.
 */
package cyvirel.executive

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.FirebaseDatabase
import cyvirel.executive.fragments.views.updateestimate.UpdateEstimateDateTimeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// The delivery-ETA popup: order ids written to the executive's etdPopup node in the Realtime
// Database open the popup over home with that order's details from the server; removing them closes it.
@RunWith(RobolectricTestRunner::class)
class StartEstimatePopupTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun etdNodeOpensAndClosesThePopup() {
        val activity = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        val node = FirebaseDatabase.getInstance(BuildConfig.FIREBASE_URL).getReference("production/etdPopup/101/order_id")
        // The node holds a list, so a single order is written as a one-item list rather than as a
        // bare string.
        node.setValue(listOf("9001"))
        AppHost.settle()
        val popup = AppHost.top(activity) as UpdateEstimateDateTimeFragment
        assertEquals("9001", popup.requireView().findViewById<TextView>(R.id.tvOrderid).text.toString())
        // The name is not stored in the database node; it can only come from the server's order
        // details, so this check proves the fetch ran.
        assertEquals("Ravi Kumar", popup.requireView().findViewById<TextView>(R.id.tvName).text.toString())
        node.setValue(null)
        AppHost.settle(1)
        assertFalse(AppHost.top(activity) is UpdateEstimateDateTimeFragment)
    }
}
