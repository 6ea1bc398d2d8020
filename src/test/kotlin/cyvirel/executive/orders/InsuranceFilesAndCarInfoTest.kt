package cyvirel.executive.orders

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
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
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

// An order's insurance documents (a camera photo filed under its document type) and the car's
// registration details, opened from the order's tabs.
@RunWith(RobolectricTestRunner::class)
class InsuranceFilesAndCarInfoTest {
    @After
    fun stopApp() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun openOrderTab(orderId: String, tab: String): OrderWrapperActivity {
        cyvirel.executiveutils.AppStorePreferences().putString(app, "Authorization", StubBackend.token())
        val intent = Intent(app, OrderWrapperActivity::class.java).putExtra("order_id", orderId)
        val activity = Robolectric.buildActivity(OrderWrapperActivity::class.java, intent).setup().get()
        AppHost.settle()
        val tabs = activity.findViewById<TabLayout>(R.id.orderDetailTabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == tab }.select()
        AppHost.settle(2)
        return activity
    }

    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** The list row (tv_name's parent) of a document type. */
    private fun docRow(activity: Activity, type: String): View =
        views(activity.window.decorView).filterIsInstance<TextView>().first { it.id == R.id.tv_name && it.isShown && it.text == type }.parent as View

    @Test
    fun photoOfADocumentIsListedUnderItsType() {
        var activity = openOrderTab("9003", "Files")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.camera"; name = "Camera" } })
        docRow(activity, "Claim Form").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L) // "Camera"
        val camera = shadowOf(activity).nextStartedActivityForResult
        // the photo the camera app stores where the app asked (EXTRA_OUTPUT)
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(app.contentResolver).registerInputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(photo.toByteArray()))
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        AppHost.settle()

        activity = openOrderTab("9003", "Files")
        val files = views(docRow(activity, "Claim Form")).filterIsInstance<TextView>().filter { it.id == R.id.tv_image_name }
        assertEquals(1, files.count { it.text.isNotEmpty() })
    }

    @Test
    fun jobCardShowsTheCarsRegistrationDetails() {
        val activity = openOrderTab("9002", "Job Card")
        activity.findViewById<View>(R.id.showMoreInfo).performClick()
        AppHost.settle()
        val screen = AppHost.screenText(activity)
        assertTrue(screen.contains("tvChasisNumber: MALC381CLKM102233"))
        assertTrue(screen.contains("tvInsComp: Secure General Insurance"))
    }
}
