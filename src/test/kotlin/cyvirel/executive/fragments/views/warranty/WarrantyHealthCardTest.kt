/*
 * Order 9005 is opened on its Estimate tab twice: first to fill and submit the warranty
 * questionnaire, then again so the banner text comes from the reloaded order. views yields every
 * view under a root, and the test filters that by id, type and isShown to reach the visible one.
 * The second half taps the order's tag to open the description, then moves its pager to check each
 * page's text.
 */
package cyvirel.executive.fragments.views.warranty

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import cyvirel.executive.AppHost
import cyvirel.executive.AppHost.views
import cyvirel.executive.R
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// A warranty service on the Estimate tab opens its questionnaire (WARRANTY_HEALTH_CARD); the
// submitted answers are scored and the row shows the stored score. The order's "Warranty" tag opens
// the warranty's description (WARRANTY_HEALTH_DESCRIPTION).
@RunWith(RobolectricTestRunner::class)
class WarrantyHealthCardTest {
    @After
    fun stopApp() = stopKoin()

    private fun openEstimate() = AppHost.openOrder("9005", "Estimate")

    /**
     * clServiceBuddy is the warranty banner row, and only a shown one is taken.
     */
    private fun warrantyBanner(a: OrderWrapperActivity) = views(a.window.decorView).first { it.id == R.id.clServiceBuddy && it.isShown }

    @Test
    fun submittedQuestionnaireIsScoredAndDescriptionOpens() {
        var a = openEstimate()
        warrantyBanner(a).performClick()
        AppHost.settle(3)
        val card = a.supportFragmentManager.fragments.first { it is WarrantyHealthCardFragment }.requireView()
        val system = views(card).first { it.id == R.id.tvWarrantyTitle } as TextView
        assertEquals("AC system", system.text.toString())
        system.performClick() // expands the system's questions
        AppHost.settle(1)
        // Only groups visible after the expansion are counted, so the two found belong to the
        // expanded system.
        val answers = views(card).filterIsInstance<RadioGroup>().filter { it.isShown }.toList()
        assertEquals(2, answers.size)
        // Checking a group with its first child's id selects that radio button.
        answers.forEach { it.check(it.getChildAt(0).id) } // "Yes" to both
        card.findViewById<View>(R.id.btnSubmitWarranty).performClick()
        AppHost.settle()

        a = openEstimate()
        // Two Yes answers come back from the server as a score of 2.00 with the approved label.
        assertEquals("Warranty score 2.00 - approved", (warrantyBanner(a).findViewById<TextView>(R.id.tvServiceBuddy)).text.toString())

        // The tag's click listener may sit on the TextView's parent. The parent is clicked when it
        // has a listener, otherwise the text itself is clicked.
        views(a.findViewById(R.id.rvAllTags)).filterIsInstance<TextView>().first { it.text == "Warranty" }.let { (it.parent as? View)?.takeIf { p -> p.hasOnClickListeners() } ?: it }.performClick()
        AppHost.settle(3)
        val description = a.supportFragmentManager.fragments.first { it is WarrantyDescriptionFragment }.requireView()
        assertTrue(AppHost.screenText(a).any { it.endsWith(": Inclusions") })
        assertTrue(views(description).filterIsInstance<TextView>().any { it.text == "AC service warranty" })
        // Moving the pager to page 1 brings that page's text on screen, where screenText can read
        // it.
        description.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1 // "Terms"
        AppHost.settle(1)
        assertTrue(AppHost.screenText(a).any { it.endsWith("Valid for 30 days or 1000 km after the service.") })
    }
}
