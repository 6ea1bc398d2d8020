/*
 * Logs in through the real login screens against the stub backend and checks where the app lands.
 * The OTP test enters the phone number, has a wrong code refused, and lets an SMS Retriever
 * broadcast fill in the real code. It then logs in, checks the stored Authorization token, and
 * compares the dashboard's escalation count with the stub. A second test checks that the third
 * country choice sends the OTP request to the Malaysian host. A third logs in by password through
 * the LOGIN_PWD fragment.
 */
package cyvirel.executive.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.mukesh.OtpView
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.home.HomeFragment
import cyvirel.executive.fragments.views.login.LoginFragment
import cyvirel.executive.fragments.views.login.OtpFragment
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executiveutils.AppStorePreferences
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

// Log in by phone + OTP (wrong code refused, code filled by the SMS Retriever
// broadcast, dashboard counts after log-in) and by password.
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @After
    fun stopApp() = stopKoin()

    /**
     * The token a log-in stores in preferences under Authorization; a non-empty value means a
     * session was saved.
     */
    private fun storedToken() = AppStorePreferences().getString(RuntimeEnvironment.getApplication(), "Authorization")

    @Test
    fun otpLoginOpensHomeWithTheSeedCounts() {
        // With a null token the app starts on LoginFragment.
        val activity = AppHost.start(null, null) as AppCompatActivity
        assertTrue(AppHost.top(activity) is LoginFragment)
        activity.findViewById<EditText>(R.id.emailPhone).setText(StubBackend.PHONE)
        activity.findViewById<View>(R.id.next).performClick()
        AppHost.settle()
        assertTrue(AppHost.top(activity) is OtpFragment)
        val otp = StubBackend.lastOtp()
        val otpView = activity.findViewById<OtpView>(R.id.otp_view)

        // Picks a code sure to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        otpView.setText(if (otp == "0000") "1111" else "0000")
        activity.findViewById<View>(R.id.login).performClick()
        AppHost.settle()
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.top(activity) is OtpFragment)

        // the SMS Retriever's broadcast fills the OTP view
        activity.sendBroadcast(Intent(activity.getString(R.string.SMS_RETRIEVED_API)).putExtras(Bundle().apply {
            // The extras keys and SUCCESS status are those the SMS Retriever API puts on its
            // broadcast. The message carries the real code for the app to parse out.
            putParcelable("com.google.android.gms.auth.api.phone.EXTRA_STATUS", Status(CommonStatusCodes.SUCCESS))
            putString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "<#> Your CyviRel OTP is $otp. Do not share it.")
        }))
        AppHost.settle(1)
        assertEquals(otp, otpView.text.toString())

        activity.findViewById<View>(R.id.login).performClick()
        AppHost.settle()
        assertTrue(AppHost.top(activity) is HomeFragment)
        assertTrue(storedToken().isNotEmpty())
        // the dashboard's Potential Escalations tile counts the rows its list shows (none resolved)
        val seeded = StubBackend.call("v1/oauth/order/potential_escalation").asJsonArray.size()
        val screen = AppHost.screenText(activity)
        // screenText gives one "id: text" line per view, in order, so the count sits on the line
        // just before the tile's name. With 3 seeded rows, the expected line is tvCount: 3.
        assertEquals("tvCount: $seeded", screen[screen.indexOf("tvOrderName: Potential Escalations") - 1])
    }

    @Test
    fun malaysiaOtpRequestGoesToTheMalaysianHost() {
        val activity = AppHost.start(null, null) as AppCompatActivity
        // The third entry of the country spinner, index 2, is the one whose OTP request must reach
        // the Malaysian host.
        activity.findViewById<AppCompatSpinner>(R.id.spinner).setSelection(2)
        AppHost.settle(1)
        activity.findViewById<EditText>(R.id.emailPhone).setText(StubBackend.PHONE)
        activity.findViewById<View>(R.id.next).performClick()
        AppHost.settle()
        assertTrue(AppHost.top(activity) is OtpFragment)
        // The last logged request for /login is the one sent for the chosen country.
        val sent = File(System.getProperty("stub.server.log")).readLines().last { it.contains("/login") }
        assertTrue(sent, sent.contains(" mly.api.workshop.example/login"))
    }

    @Test
    fun passwordLoginOpensHome() {
        val activity = AppHost.start(null, null) as AppCompatActivity
        val args = Bundle().apply { putString("user_name", StubBackend.PHONE) }
        // Opens the password screen directly, with the phone number passed as user_name.
        BaseFragment.replaceFragmentUtil(activity, FragmentFactory.fragment("LOGIN_PWD", args), true)
        AppHost.settle(1)
        activity.findViewById<EditText>(R.id.etPassword).setText("asha@123")
        activity.findViewById<View>(R.id.login).performClick()
        AppHost.settle()
        assertTrue(AppHost.top(activity) is HomeFragment)
        assertTrue(storedToken().isNotEmpty())
    }
}
