/*
 * Robolectric test of the vehicle check-in on order 9001's Inventory tab, driven in the order a
 * user works. A signature drawn on the pad is saved and shown back on the check-in. A camera photo
 * is fed in through the capture intent's EXTRA_OUTPUT uri. The battery, inventory and document
 * lists, the fuel meter and the parked area are then filled in, and the order is saved. The saved
 * inventory is read from StubBackend and the order is reopened to check the photo and parked area.
 * openInventory, tapFirst and touch are the helpers that open the tab, tick list items and send
 * raw touch events.
 */
package cyvirel.executive.orders

import android.Manifest
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.provider.FirebaseInitProvider
import com.kyanogen.signatureview.SignatureView
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.orders.OrderInventoryTakeSignatureFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.utils.AppENUM
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

// Vehicle check-in on the order's Inventory tab: the customer signs on the signature pad and
// the signature shows on the check-in; a photo taken with the camera is uploaded to storage on save,
// its address is kept by the server, and the reopened order lists it again.
@RunWith(RobolectricTestRunner::class)
class OrderInventoryTest {
    /**
     * Koin is stopped after the test so later tests can start the app again.
     */
    @After
    fun stopApp() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens the order on its Inventory page and returns the activity with the fragment AppHost
     * reports as the current page.
     */
    private fun openInventory(orderId: String): Pair<OrderWrapperActivity, Fragment> {
        val order = AppHost.openOrder(orderId, AppENUM.OrderDetailPage.ORDER_INVENTORY)
        return order to AppHost.page(order)
    }

    /**
     * Clicks the card of the list's first laid-out child; getChildAt(0) is null if the list has no
     * children, and the call then throws.
     */
    private fun tapFirst(root: View, list: Int) {
        root.findViewById<RecyclerView>(list).getChildAt(0).findViewById<View>(R.id.card).performClick()
    }

    /**
     * Each event uses the same down and event time with meta state 0; it is dispatched straight to
     * the view, without going through the window.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun signatureAndPhotoOfTheCheckIn() {
        // the manifest's FirebaseInitProvider, which a device runs as the app starts (storage needs it)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "cyvirel.executive.firebaseinitprovider")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The storage and camera permissions are granted before the tab opens, so saving and the
        // camera start without prompts.
        val (order, inventory) = openInventory("9001")
        val screen = inventory.requireView()

        // the customer signs
        screen.findViewById<View>(R.id.takeSignatureBtn).performClick()
        AppHost.settle(1)
        val pad = order.supportFragmentManager.fragments.filterIsInstance<OrderInventoryTakeSignatureFragment>().single().requireView()
        val signature = pad.findViewById<SignatureView>(R.id.signature_view)
        // A down at (20,20), a move to (60,60) and an up at (100,100) draw a stroke through
        // (40,40).
        touch(signature, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(signature, MotionEvent.ACTION_MOVE, 60f, 60f)
        touch(signature, MotionEvent.ACTION_UP, 100f, 100f)
        pad.findViewById<View>(R.id.btnSave).performClick()
        AppHost.settle(1)
        // Once a signature is saved, the button's text changes to the update label.
        assertEquals(app.getString(R.string.text_update_signature), screen.findViewById<TextView>(R.id.takeSignatureBtn).text.toString())
        // The check-in shows the signature as a bitmap, so the drawable is read as a
        // BitmapDrawable.
        val shown = (screen.findViewById<ImageView>(R.id.signatureIV).drawable as BitmapDrawable).bitmap
        // (40,40) lies on the drawn stroke, so it is not white if the strokes reached the saved
        // image.
        assertNotEquals(Color.WHITE, shown.getPixel(40, 40))

        // a photo of the car as it came in
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.camera"; name = "Camera" } })
        // addPicOld opens the chooser, whose item at position 1 is the camera.
        screen.findViewById<View>(R.id.addPicOld).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L) // "Camera"
        val camera = shadowOf(order).nextStartedActivityForResult
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The content resolver now returns a 400x300 JPEG for the capture intent's EXTRA_OUTPUT
        // uri.
        shadowOf(app.contentResolver).registerInputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(photo.toByteArray()))
        // The result data is null; the app reads the photo from the uri it passed out.
        shadowOf(order).receiveResult(camera.intent, Activity.RESULT_OK, null)
        AppHost.settle(1)

        // the rest of the check-in, then save
        tapFirst(screen, R.id.battery_info)
        tapFirst(screen, R.id.inventory)
        tapFirst(screen, R.id.carDoc)
        // This taps the third fuel-meter segment (index 2).
        screen.findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(2).performClick()
        // The parked-area field opens a choice dialog, and its positive button below confirms the
        // pre-selected first entry.
        screen.findViewById<View>(R.id.etOtherParkedArea).performClick()
        AppHost.settle(2)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(1)
        // btnOne saves the check-in, and the photo upload happens on this save.
        order.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()

        // The stub backend answers the inventory request for order 9001 with the JSON it has
        // stored.
        val kept = StubBackend.call("v1/oauth/order/inventory?order_id=9001").asJsonObject
        // The kept image url holds the order's CarSnapshots folder, showing the photo was stored
        // under this order.
        assertTrue(kept.get("pre_service_car_image_urls").asString.contains("/Order-9001/CarSnapshots/"))
        val (_, reopened) = openInventory("9001")
        // The reopened Inventory tab lists exactly one old-condition photo.
        assertEquals(1, reopened.requireView().findViewById<RecyclerView>(R.id.carPhotosOld).adapter!!.itemCount)
        // the parked area picked (the dialog's first, "Bay 1") comes back
        assertEquals("Bay 1", reopened.requireView().findViewById<TextView>(R.id.etOtherParkedArea).text.toString())
    }
}
