package cyvirel.executive.fragments.views.raiserecon

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import cyvirel.executive.AppHost
import cyvirel.executive.R
import cyvirel.executive.StubBackend
import cyvirel.executive.fragments.views.MonthYearPicker.MonthYearPickerDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.RaiseReconSendReq
import cyvirel.executive.fragments.views.leadsection.customdialog.RaiseReconSuccess
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

// The side menu's reconciliation request. A garage of the user's cluster is searched and picked, the month is
// chosen in the month/year picker (its figures show before any request, signed as the app reads them; its statement
// downloads as .xlsx), the request is sent from its dialog, and the success dialog closes onto the reloaded figures;
// then the retail tab's advance payment request becomes the month's credit given.
@RunWith(RobolectricTestRunner::class)
class RaiseReconJobsTest {
    @After
    fun stopApp() = stopKoin()

    private fun fragments(a: AppCompatActivity) = a.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }

    private fun tap(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        AppHost.settle()
    }

    /** The first sheet of the .xlsx the screen saved under [path]. */
    private fun sheet(a: AppCompatActivity, path: String) =
        java.util.zip.ZipFile(java.io.File(a.filesDir, path)).let { String(it.getInputStream(it.getEntry("xl/worksheets/sheet1.xml")).readBytes()) }

    @Test
    fun reconRequestForAPickedMonthIsStored() {
        val token = StubBackend.token()
        val a = AppHost.start(token, null) as AppCompatActivity
        a.findViewById<View>(R.id.menu_button).performClick()
        AppHost.settle(2)
        fragments(a).first { it.javaClass.simpleName == "HomeMenuListFragment" }.requireView()
            .findViewById<View>(R.id.tvRaiseReconRequest).performClick()
        AppHost.settle()
        val recon = fragments(a).filterIsInstance<RaiseReconManagement>().single().requireView()
        recon.findViewById<EditText>(R.id.searchBar).setText("S")
        AppHost.settle()
        assertTrue(!AppHost.texts(recon).contains("Southside Auto Care")) // of the other cluster
        tap(recon, "Speedway Motors")

        // this month (the screen opens on the previous one)
        recon.findViewById<View>(R.id.tvChooseDate).performClick()
        AppHost.settle(1)
        val picker = (a.supportFragmentManager.findFragmentByTag("MonthYearPickerDialog") as MonthYearPickerDialog).dialog as AlertDialog
        val now = Calendar.getInstance()
        picker.findViewById<NumberPicker>(R.id.pickerMonth)!!.value = now[Calendar.MONTH] + 1
        picker.findViewById<NumberPicker>(R.id.pickerYear)!!.value = now[Calendar.YEAR]
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        val month = java.text.SimpleDateFormat("MMMM-yyyy", java.util.Locale.ENGLISH).format(now.time)
        assertEquals(month, recon.findViewById<TextView>(R.id.tvChooseDate).text.toString())
        // no request yet: the month's figures as they stand
        assertTrue(recon.findViewById<TextView>(R.id.textView69).text.endsWith(a.getString(R.string.final_retail_recon)))
        fun amount(id: Int) = recon.findViewById<TextView>(id).text.toString().toDouble()
        // the app's sign, positive payable to Cyvirel: what the garage collected beyond its share, then its opening balance
        assertEquals(amount(R.id.tvReceivedGarage) - amount(R.id.tvGarageShare), amount(R.id.tvRetailRecon), 0.01)
        assertEquals(amount(R.id.tvRetailRecon) + amount(R.id.tvOpeningBalance), amount(R.id.tvFinalInsRecon), 0.01)
        assertEquals(a.getString(if (amount(R.id.tvFinalInsRecon) > 0) R.string.payable_to_cyvirel else R.string.payable_by_cyvirel), recon.findViewById<TextView>(R.id.tvTitlePayable).text)
        // each statement is its own report: the order history lists the month's orders by car
        recon.findViewById<View>(R.id.tvOrderHistoryDownload).performClick()
        AppHost.settle()
        val sheet = sheet(a, "Order_History_Retail/Order_History_Retail.xlsx")
        assertTrue(sheet.contains("<t>Car</t>"))
        // the transaction statement is saved as the .xlsx (a zip) the screen opens
        recon.findViewById<View>(R.id.tvTransactionHistory).performClick()
        AppHost.settle()
        assertEquals("PK", String(java.io.File(a.filesDir, "Transaction/Transaction.xlsx").readBytes().copyOf(2), Charsets.ISO_8859_1))

        recon.findViewById<View>(R.id.tvRaiseRequest).performClick()
        AppHost.settle(1)
        val send = fragments(a).filterIsInstance<RaiseReconSendReq>().single().requireView()
        assertEquals("Maximum 20% less than the total amount", send.findViewById<TextView>(R.id.tvLessDescText).text) // the seed's limit
        send.findViewById<EditText>(R.id.etRemarks).setText("Statement check")
        send.findViewById<View>(R.id.tvSendReq).performClick()
        AppHost.settle()
        val success = fragments(a).filterIsInstance<RaiseReconSuccess>().single()
        success.requireView().findViewById<View>(R.id.tvOk).performClick()
        AppHost.settle()
        assertTrue(!success.isAdded)
        // the reloaded screen shows the request the server now holds for this garage and month
        assertTrue(recon.findViewById<TextView>(R.id.tvRequest).let { it.isShown && it.text.endsWith("Statement check") })
        val url = "https://api.service.example/reconciliation/settlement/get-recon-payment?garage_id=201&month=${now[Calendar.MONTH] + 1}&year=${now[Calendar.YEAR]}"
        val stored = OkHttpClient().newCall(Request.Builder().url(url).header("Authorization", "Bearer $token").build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data") }
        assertEquals("Statement check", stored["remark"].asString)

        // the retail tab: an advance payment request of what Cyvirel owes is the month's credit given, and its credit history
        recon.findViewById<View>(R.id.tvRetailTitle).performClick()
        // the garage picked on the garage tab is no retailer: its figures and request go
        assertTrue(!recon.findViewById<View>(R.id.tvRaiseRequest).isShown)
        recon.findViewById<EditText>(R.id.searchBar).setText("Speed")
        AppHost.settle()
        tap(recon, "Speedway Motors")
        val owed = recon.findViewById<TextView>(R.id.tvNetPayable).text.toString()
        recon.findViewById<View>(R.id.tvRaiseRequest).performClick()
        AppHost.settle(1)
        fragments(a).filterIsInstance<RaiseReconSendReq>().single().requireView().findViewById<View>(R.id.tvSendReq).performClick()
        AppHost.settle()
        fragments(a).filterIsInstance<RaiseReconSuccess>().single().requireView().findViewById<View>(R.id.tvOk).performClick()
        AppHost.settle()
        assertEquals(owed, recon.findViewById<TextView>(R.id.tvCreditGiven).text.toString())
        recon.findViewById<View>(R.id.tvCreditHistory).performClick()
        AppHost.settle()
        val credits = sheet(a, "Transaction/Transaction.xlsx")
        assertTrue(credits.contains(">%.2f<".format(java.util.Locale.ROOT, owed.toDouble())))
    }
}
