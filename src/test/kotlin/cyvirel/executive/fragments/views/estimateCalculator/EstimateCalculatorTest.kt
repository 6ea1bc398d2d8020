/*
 * Walks the estimate calculator from the side menu. A car is picked in a filter list, a basic
 * package is added, the registration, name and mobile are typed into text dialogs, and the server
 * is asked for the total. The test then shares the estimate, checks the PDF written under
 * filesDir/estimates, picks a coupon and recalculates. tap and enter are the two ways it feeds
 * input: tap clicks the nearest clickable ancestor of a view showing some text, and enter opens a
 * field's edit dialog, types into it and submits.
 */
package cyvirel.executive.fragments.views.estimateCalculator

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

// The side menu's "Estimate calculator" (ESTIMATE_CALCULATOR): a car, a package and the
// customer's details give the estimate's total from the server, "Share estimate" saves its PDF, and
// the coupon picker offers the app's coupons, which the total then takes off.
@RunWith(RobolectricTestRunner::class)
class EstimateCalculatorTest {
    /**
     * Stops Koin's global context so the next test's app can start its own.
     */
    @After
    fun stopApp() = stopKoin()

    /** Clicks the nearest clickable view holding [text] in [root]. */
    private fun tap(root: View, text: String) {
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and
        // first throws if nothing under root shows it.
        var v: View? = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
        // List rows handle the click rather than their labels, so the loop climbs parents until
        // one has a listener. If none has, v becomes null and !! throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun enter(field: View, text: String) {
        // Each field opens a dialog on click instead of being edited in place, and the latest
        // dialog shown is the one that click opened.
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etText).setText(text)
        dialog.findViewById<View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun calculatorTotalsAPackageAndSharesThePdf() {
        val a = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        a.findViewById<View>(R.id.menu_button).performClick()
        AppHost.settle(2)
        a.supportFragmentManager.fragments.first { it.javaClass.simpleName == "HomeMenuListFragment" }
            .requireView().findViewById<View>(R.id.tvEstimateCalculator).performClick()
        AppHost.settle()
        val calc = a.supportFragmentManager.fragments.first { it is EstimateCalculatorFragment }.requireView()

        calc.findViewById<View>(R.id.tvTitleCarDetails).performClick()
        AppHost.settle()
        // The car list is a CommonFilterFragment, and last picks the newest one in case an earlier
        // picker is still attached.
        tap(a.supportFragmentManager.fragments.last { it.javaClass.simpleName == "CommonFilterFragment" }.requireView(), "Swift")
        AppHost.settle(1)
        calc.findViewById<View>(R.id.addPackageServicesJobCard).performClick()
        AppHost.settle()
        a.supportFragmentManager.fragments.last { it.javaClass.simpleName == "OrderSearchPartServiceFragment" }
            .requireView().findViewById<View>(R.id.basicPackagePlaceholder).performClick()
        AppHost.settle()
        assertEquals("Basic Service", calc.findViewById<TextView>(R.id.packageNameMech).text.toString())

        enter(calc.findViewById(R.id.tvTitleRegNo), "KA01AB1234")
        enter(calc.findViewById(R.id.etName), "Kiran Das")
        enter(calc.findViewById(R.id.etMobile), "9811122233")
        calc.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()
        // The amount is the server's total for the chosen car and package, formatted through
        // total_rs.
        assertEquals(a.getString(R.string.total_rs, "1850.00"), calc.findViewById<TextView>(R.id.tvTotal).text.toString())

        calc.findViewById<View>(R.id.btnTwo).performClick()
        AppHost.settle()
        // single requires exactly one PDF in filesDir/estimates, so a second share or a leftover
        // file fails here.
        val pdf = File(a.filesDir, "estimates").listFiles().orEmpty().single { it.name.endsWith(".pdf") }
        // Reading as ISO-8859-1 maps every byte to one char. The file must begin with the PDF
        // header and hold the registration as plain text.
        assertTrue(pdf.readText(Charsets.ISO_8859_1).let { it.startsWith("%PDF") && it.contains("KA01AB1234") })

        // the coupon picker lists the app channel's coupons; the picked one is shown
        calc.findViewById<View>(R.id.tvCoupon).performClick()
        AppHost.settle()
        // The same picker type is reused for coupons, and last takes the one just opened.
        tap(a.supportFragmentManager.fragments.last { it.javaClass.simpleName == "CommonFilterFragment" }.requireView(), "MONSOON10")
        AppHost.settle(1)
        assertEquals("MONSOON10", calc.findViewById<TextView>(R.id.tvCoupon).text.toString())
        // and the total is recalculated with its 10% off
        calc.findViewById<View>(R.id.btnOne).performClick()
        AppHost.settle()
        // 10% of 1850.00 is 185.00, which leaves 1665.00.
        assertEquals(a.getString(R.string.total_rs, "1665.00"), calc.findViewById<TextView>(R.id.tvTotal).text.toString())
    }
}
