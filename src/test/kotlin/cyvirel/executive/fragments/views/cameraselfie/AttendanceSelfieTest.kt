/*
 * Drives the attendance selfie flow end to end under Robolectric. The app is granted camera and
 * location permissions, given an enabled GPS provider and a resolvable image-capture activity, and
 * then opened signed in. The test walks the side menu to the selfie screen and plays the camera
 * app's part: it writes a JPEG where the capture intent asked and returns RESULT_OK. It then
 * checks the result mark, the hidden retake button, the stub server's log of the save call, and
 * that "Next" closes the screen.
 */
package cyvirel.executive.fragments.views.cameraselfie

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

// The side menu's "Mark attendance" (SELFIE_FRAGMENT) takes a selfie with the camera, has
// the server score it, saves the attendance and closes on "Next".
@RunWith(RobolectricTestRunner::class)
class AttendanceSelfieTest {
    /**
     * Koin's global context outlives a test, so it is stopped here to let the next test's app
     * start its own.
     */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun selfieIsScoredSavedAndClosed() {
        val app = RuntimeEnvironment.getApplication()
        // Granting all three before start means the camera and location checks find the
        // permissions already held when the capture button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // An enabled GPS provider, so the location service reports location as switched on.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Without a resolvable activity for ACTION_IMAGE_CAPTURE, Robolectric's package manager
        // knows no camera, and the capture intent would have no target.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.camera"; name = "Camera" } })
        cyvirel.executiveutils.AppStorePreferences().putLong(app, "id", 101) // as the OTP log-in stores it
        val a = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        a.findViewById<View>(R.id.menu_button).performClick()
        AppHost.settle(2)
        a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "HomeMenuListFragment" }
            .requireView().findViewById<View>(R.id.tvMarkAttendence).performClick()
        AppHost.settle()
        val selfie = a.supportFragmentManager.fragments.first { it is SelfieFragment }.requireView()
        selfie.findViewById<View>(R.id.tvCaptureSelfie).performClick()

        // the camera app writes the photo where the app asked (EXTRA_OUTPUT, a file under filesDir/images)
        val camera = shadowOf(a).nextStartedActivityForResult
        // The !! fails the test at once if the capture intent carries no EXTRA_OUTPUT URI.
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Only the URI's last path segment is kept, and the file is rebuilt under filesDir/images,
        // so the 480x640 JPEG at quality 90 lands where the screen will read it.
        File(app.filesDir, "images/" + out.lastPathSegment).outputStream().use {
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The result data is null, so the screen has only the file written above to go on.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null)
        AppHost.settle()

        assertEquals(View.VISIBLE, selfie.findViewById<View>(R.id.ivRightOrWrong).visibility)
        assertEquals(View.GONE, selfie.findViewById<View>(R.id.btn_retake).visibility)
        // The stub server appends one line per request to the file named by the stub.server.log
        // system property, and a line ending "-> 200" marks a successful reply.
        val log = File(System.getProperty("stub.server.log")).readLines()
        // The logged save request must carry a tshirt_score field in its body.
        assertTrue(log.any { it.contains("POST api.workshop.example/v1/oauth/cr/save_cr_info [") && it.contains("tshirt_score") && it.endsWith("-> 200") })
        // After a scored capture, the same capture button is relabelled with the Next string and
        // closes the screen instead.
        val next = selfie.findViewById<TextView>(R.id.tvCaptureSelfie)
        assertEquals(app.getString(R.string.next), next.text.toString())
        next.performClick()
        AppHost.settle(3)
        // After three settle passes, no SelfieFragment is left in the activity's fragment manager.
        assertFalse(a.supportFragmentManager.fragments.any { it is SelfieFragment })
    }
}
