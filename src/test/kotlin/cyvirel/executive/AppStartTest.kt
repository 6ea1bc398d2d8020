/*
 * Each test boots the app through AppHost.start, with or without a StubBackend token and with an
 * optional deep link, and then checks which activity or fragment is shown. Koin is stopped after
 * every test, so the next start begins with no Koin context left over.
 */
package cyvirel.executive

import androidx.appcompat.app.AppCompatActivity
import cyvirel.executive.fragments.views.home.HomeFragment
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadDetailFragment
import cyvirel.executive.fragments.views.login.LoginFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// The app's start from its launcher: login when no token is stored, the home dashboard when one is,
// and the order or lead screen from a deep link.
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun stopApp() = stopKoin()

    /**
     * Looks only at fragments added directly to the activity's support fragment manager. Child
     * fragments nested inside them are not searched.
     */
    private fun shown(activity: AppCompatActivity) = activity.supportFragmentManager.fragments

    @Test
    fun freshStartShowsLogin() {
        val activity = AppHost.start(null, null) as AppCompatActivity
        assertTrue(shown(activity).any { it is LoginFragment })
    }

    @Test
    fun storedTokenOpensTheHomeDashboard() {
        val activity = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        assertTrue(shown(activity).any { it is HomeFragment })
    }

    @Test
    fun deepLinkOpensTheOrder() {
        // The order_id query parameter of the link arrives on the started activity as the order_id
        // string extra, here 9002.
        val activity = AppHost.start(StubBackend.token(), "https://cyvirel.executive/order?order_id=9002")
        assertTrue(activity is OrderWrapperActivity)
        assertEquals("9002", activity.intent.getStringExtra("order_id"))
    }

    @Test
    fun leadDeepLinkOpensTheLead() {
        val activity = AppHost.start(StubBackend.token(), "https://cyvirel.executive/lead/add/5003") as AppCompatActivity
        // The lead's name is checked only after AppHost.settle. It is looked for in the rendered
        // text of the lead detail's view, not on the fragment object.
        AppHost.settle()
        assertTrue(AppHost.texts(AppHost.shown<LeadDetailFragment>(activity).requireView()).any { it.contains("Arjun Mehta") })
    }
}
