/*
 * Robolectric tests for the Files and Job Card tabs of an order opened through AppHost. The first
 * test drives the whole photo path. A document-type row opens a chooser, and the camera item
 * starts an image-capture activity for result. The test puts a JPEG behind that intent's
 * EXTRA_OUTPUT uri and returns RESULT_OK. It then reopens the order to check that the row lists
 * one file. The second test expands the Job Card's extra details and reads them from the screen
 * text. Koin is stopped after every test so the next one can start the app again.
 */
package cyvirel.executive.orders

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.views
import cyvirel.executive.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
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
    /**
     * Koin keeps one global context, and starting it while one is already running throws. Stopping
     * it after each test lets the next test's AppHost start the app afresh.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * A getter rather than a stored value, so each test reads the application Robolectric created
     * for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The list row (tv_name's parent) of a document type. */
    private fun docRow(activity: Activity, type: String): View =
        views(activity.window.decorView).filterIsInstance<TextView>().first { it.id == R.id.tv_name && it.isShown && it.text == type }.parent as View

    @Test
    fun photoOfADocumentIsListedUnderItsType() {
        // This is a var because the order is opened a second time below and the assertion reads
        // the fresh activity.
        var activity = AppHost.openOrder("9003", "Files")
        // The permissions are granted up front, so the app's camera and storage checks pass
        // without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // This gives ACTION_IMAGE_CAPTURE an activity to resolve to in the shadow package manager,
        // so the app finds a camera to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.camera"; name = "Camera" } })
        // Tapping the row opens the chooser dialog, whose item at position 1 is the camera.
        docRow(activity, "Claim Form").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1L) // "Camera"
        // This is the capture intent the app started for result; its EXTRA_OUTPUT extra is the uri
        // where the app will read the photo.
        val camera = shadowOf(activity).nextStartedActivityForResult
        // the photo the camera app stores where the app asked (EXTRA_OUTPUT)
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The content resolver now answers that uri with a 400x300 JPEG, as if the camera app had
        // written the file there.
        shadowOf(app.contentResolver).registerInputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(photo.toByteArray()))
        // The result data is null because the app reads the photo from the EXTRA_OUTPUT uri, not
        // from the returned intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        AppHost.settle()

        // A newly opened order builds its list again, so the check covers what was kept rather
        // than what the first screen showed.
        activity = AppHost.openOrder("9003", "Files")
        val files = views(docRow(activity, "Claim Form")).filterIsInstance<TextView>().filter { it.id == R.id.tv_image_name }
        // Only name views that hold text are counted, so a tv_image_name left empty in the row
        // does not pass as a file.
        assertEquals(1, files.count { it.text.isNotEmpty() })
    }

    @Test
    fun jobCardShowsTheCarsRegistrationDetails() {
        val activity = AppHost.openOrder("9002", "Job Card")
        // The Job Card hides the car's registration fields until showMoreInfo is tapped.
        activity.findViewById<View>(R.id.showMoreInfo).performClick()
        AppHost.settle()
        // The screen text holds entries of the form "viewId: text", which the assertions below
        // match whole.
        val screen = AppHost.screenText(activity)
        assertTrue(screen.contains("tvChasisNumber: MALC381CLKM102233"))
        assertTrue(screen.contains("tvInsComp: Secure General Insurance"))
    }
}
