/*
 * Robolectric tests for linking an OBD device to order 9005 through its GST/bill screen. openGst
 * opens that screen from the Estimate tab. openScanner then picks a model in the spinner, taps
 * scan, and builds the QrCodeScannerActivity from the intent the order started. Robolectric does
 * not launch started activities itself, so the tests pass the scanner's result back to the order
 * with receiveResult. The tests cover a linked device that survives an order save and is then
 * delinked, the serial read from the second model's code, the OBD FAQ in the home menu, and the
 * error dialog for an unknown device.
 */
package cyvirel.executive.orders

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.budiyev.android.codescanner.CodeScannerView
import cyvirel.executive.AppHost
import cyvirel.executive.StubBackend
import cyvirel.executive.R
import cyvirel.executive.fragments.views.QrCodeScanner.QrCodeScannerActivity
import cyvirel.executive.fragments.views.orders.OrderGSTAndIGSTUpdateFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.utils.AppENUM
import org.junit.After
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

// OBD registration: on an order whose garage offers OBD, the estimate's GST/bill screen offers
// "scan QR"; the scanner reads the device's "id,password" code, registers the customer and links the
// device through the server, and the screen then shows the device connected, after an order update too; delinking frees it again.
@RunWith(RobolectricTestRunner::class)
class ObdScanTest {
    /**
     * Stopping Koin lets the next test start the app and its Koin context again.
     */
    @After
    fun stopApp() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Order 9005's GST/bill screen, opened from its Estimate tab. */
    private fun openGst(): Pair<OrderWrapperActivity, OrderGSTAndIGSTUpdateFragment> {
        // The Estimate tab holds the moreOptions button that opens the GST/bill screen.
        val order = AppHost.openOrder("9005", AppENUM.OrderDetailPage.ORDER_ESTIMATE)
        order.findViewById<View>(R.id.moreOptions).performClick()
        AppHost.settle()
        // single() fails the test if the screen is missing or added twice.
        return order to order.supportFragmentManager.fragments.filterIsInstance<OrderGSTAndIGSTUpdateFragment>().single()
    }

    /** Opens order 9005's GST/bill screen, picks the OBD model at [model], taps "scan QR" and returns the scanner it starts. */
    private fun openScanner(model: Int = 0): Triple<OrderWrapperActivity, Intent, QrCodeScannerActivity> {
        val (order, gst) = openGst()
        // The camera permission is granted before the tap, so the scan starts without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The spinner index chooses the OBD model, and with it which QR format the scanner
        // expects.
        gst.requireView().findViewById<AppCompatSpinner>(R.id.spinnerOBDSelection).setSelection(model)
        gst.requireView().findViewById<View>(R.id.menu_scan_qr).performClick()
        AppHost.settle(2)
        // This is the scanner request the order started for result; the same intent is used later
        // to route the result back.
        val request = shadowOf(order).nextStartedActivityForResult.intent
        // setup() takes the scanner through create, start and resume with the order's request, as
        // a real launch would.
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java, request).setup().get()
        return Triple(order, request, scanner)
    }

    @Test
    fun scannedDeviceIsLinkedToTheOrder() {
        val (order, request, scanner) = openScanner()
        // The decoded text has the form "id,password": here id OBD-7781 and password k9x2.
        scanner.findViewById<CodeScannerView>(R.id.scanner_view).showCode("OBD-7781,k9x2")
        AppHost.settle()
        // The scanner finishes only after the server has linked the device, handing the id back
        // under OBD_DIN.
        assertTrue(scanner.isFinishing)
        assertEquals("OBD-7781", shadowOf(scanner).resultIntent.getStringExtra(AppENUM.OBD_DIN))
        // The scanner's own result code and intent are delivered to the order as the answer to its
        // request.
        shadowOf(order).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        AppHost.settle(2)
        val gst = order.supportFragmentManager.fragments.filterIsInstance<OrderGSTAndIGSTUpdateFragment>().single().requireView()
        // Once the device is linked, the connected panel shows and the scan button is hidden.
        assertEquals(View.VISIBLE, gst.findViewById<View>(R.id.ClDeviceConnected).visibility)
        assertEquals(View.GONE, gst.findViewById<View>(R.id.menu_scan_qr).visibility)

        // the order's details saved again keep the device: reopened, the screen shows it and delinks it
        AppHost.openOrder("9005").apply { setViewPagerToPosition(1) }.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle(3)
        // The GST screen is opened afresh, so its state comes from the saved order and not from
        // the earlier fragment.
        val (again, gst2) = openGst()
        assertEquals(View.VISIBLE, gst2.requireView().findViewById<View>(R.id.ClDeviceConnected).visibility)
        gst2.requireView().findViewById<View>(R.id.menu_delink_qr).performClick()
        AppHost.settle()
        // After delinking, no added GST/bill fragment remains on the reopened order.
        assertTrue(again.supportFragmentManager.fragments.none { it is OrderGSTAndIGSTUpdateFragment && it.isAdded })
    }

    @Test
    fun loconavScanHandsBackTheDevicesDin() {
        // Loconov registers the customer and the car first, then the scanned serial is assigned to the order
        val (_, _, scanner) = openScanner(1)
        // The second model's code is a text label rather than "id,password"; the DIN is taken from
        // after "Serial No.: ", here "77".
        scanner.findViewById<CodeScannerView>(R.id.scanner_view).showCode("Model:A1 Serial No.: 77")
        AppHost.settle()
        assertEquals("77", shadowOf(scanner).resultIntent.getStringExtra(AppENUM.OBD_DIN))
    }

    @Test
    fun menuObdFaqListsTheQuestions() {
        // The cast is needed because the test uses AppCompatActivity members such as
        // supportFragmentManager.
        val a = AppHost.start(StubBackend.token(), null) as androidx.appcompat.app.AppCompatActivity
        a.findViewById<View>(R.id.menu_button).performClick()
        AppHost.settle(2)
        // The menu fragment is searched among the top-level fragments and their direct children,
        // so it is found at either level.
        a.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.first { it.javaClass.simpleName == "HomeMenuListFragment" }
            .requireView().findViewById<View>(R.id.tvOBD_FAQ).performClick()
        AppHost.settle()
        assertTrue(AppHost.screenText(a).contains("tvObdTitle: Delinking"))
    }

    @Test
    fun unknownDeviceOffersRetry() {
        val (_, _, scanner) = openScanner()
        // The stub backend knows no device OBD-0000, so linking fails after the scan.
        scanner.findViewById<CodeScannerView>(R.id.scanner_view).showCode("OBD-0000,k9x2")
        AppHost.settle()
        // The error is a platform AlertDialog, not the appcompat one used elsewhere in these
        // tests.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        // The message quotes the scanned id, so the user can see which device was refused.
        assertEquals("Device OBD-0000 not found or wrong password", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
