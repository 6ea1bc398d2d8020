/*
 * Signs a user up through the SIGNUP fragment twice with the same mobile number. The first attempt
 * returns to LoginFragment with a success toast. The second stays on SignUpFragment with a
 * duplicate toast. signUp fills name, mobile and email and submits, so the second call differs
 * only in that the number is already stored.
 */
package cyvirel.executive.login

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.login.LoginFragment
import cyvirel.executive.fragments.views.login.SignUpFragment
import cyvirel.executive.utils.FragmentFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

// "SIGNUP" registers a new user and returns to the login screen; the stored mobile can't
// sign up twice.
@RunWith(RobolectricTestRunner::class)
class SignUpJobsTest {
    @After
    fun stopApp() = stopKoin()


    /**
     * Pushes a fresh SIGNUP fragment on each call, so the second call fills a new form rather than
     * the one left showing.
     */
    private fun signUp(a: AppCompatActivity, mobile: String) {
        BaseFragment.replaceFragmentUtil(a, FragmentFactory.fragment("SIGNUP", null), true)
        AppHost.settle(1)
        a.findViewById<EditText>(R.id.etSignUpName).setText("Kiran Das")
        a.findViewById<EditText>(R.id.etSignUpMobile).setText(mobile)
        a.findViewById<EditText>(R.id.etSignUpEmail).setText("kiran@mail.example")
        a.findViewById<View>(R.id.signUp).performClick()
        AppHost.settle()
    }

    @Test
    fun signUpStoresTheUserOnce() {
        val a = AppHost.start(null, null) as AppCompatActivity
        val mobile = "7012345678"
        signUp(a, mobile)
        assertEquals("Signed up successfully, please log in", ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.top(a) is LoginFragment)
        // The mobile from the first sign-up is now registered, so this attempt is refused.
        signUp(a, mobile)
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.top(a) is SignUpFragment)
    }
}
