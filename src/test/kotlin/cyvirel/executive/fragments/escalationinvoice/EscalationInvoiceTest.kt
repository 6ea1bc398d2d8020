package cyvirel.executive.fragments.escalationinvoice

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

// The side menu's "Escalation invoice" (ESTIMATE_INVOICE) lists the CR's escalated orders;
// a row takes a remark, and "Edit take rate" (ESCALATION_INVOICE) stores a changed take rate; another month lists its own.
@RunWith(RobolectricTestRunner::class)
class EscalationInvoiceTest {
    @After
    fun stopApp() = stopKoin()

    private fun fragment(a: AppCompatActivity, name: String): Fragment =
        a.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.last { it.javaClass.simpleName == name }

    private fun row(a: AppCompatActivity): View =
        fragment(a, "EscalationInvoice").requireView().findViewById<RecyclerView>(R.id.rvEscalation).findViewHolderForAdapterPosition(0)!!.itemView

    private fun takeRateDialog(a: AppCompatActivity): View {
        row(a).findViewById<View>(R.id.btnEditTakeRate).performClick()
        AppHost.settle(3)
        return fragment(a, "EscalationEditTakeRate").requireView()
    }

    private fun labourRow(dialog: View) = dialog.findViewById<RecyclerView>(R.id.rvLabour).findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun escalatedOrderTakesARemarkAndANewTakeRate() {
        // the seed account's user id, as its OTP log-in stores it (the list is the CR's own)
        cyvirel.executiveutils.AppStorePreferences().putLong(RuntimeEnvironment.getApplication(), "id", 101)
        val a = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        a.findViewById<View>(R.id.menu_button).performClick()
        AppHost.settle(2)
        fragment(a, "HomeMenuListFragment").requireView().findViewById<View>(R.id.tvEstimateInvoice).performClick()
        AppHost.settle()
        assertEquals("9006", row(a).findViewById<TextView>(R.id.tvOrderId).text.toString())

        val remark = "Customer disputes labour"
        row(a).findViewById<View>(R.id.tvAddRemarks).performClick()
        val remarkDialog = ShadowDialog.getLatestDialog()
        remarkDialog.findViewById<TextView>(R.id.etRemarks).text = remark
        remarkDialog.findViewById<View>(R.id.tvSave).performClick()
        AppHost.settle()
        assertEquals(remark, row(a).findViewById<TextView>(R.id.tvRemark).text.toString())

        var dialog = takeRateDialog(a)
        val rate = labourRow(dialog).findViewById<TextView>(R.id.textView88).text.toString().toDouble()
        labourRow(dialog).findViewById<View>(R.id.ivPlus).performClick()
        dialog.findViewById<View>(R.id.btnSave).performClick()
        AppHost.settle(3)
        dialog = takeRateDialog(a)
        assertEquals(rate + 1, labourRow(dialog).findViewById<TextView>(R.id.textView88).text.toString().toDouble(), 0.001)
        assertTrue(labourRow(dialog).findViewById<TextView>(R.id.tvName).text.isNotEmpty())

        // another month, with no garage picked: the CR's list is fetched for it (nothing was escalated then)
        val invoice = fragment(a, "EscalationInvoice").requireView()
        invoice.findViewById<View>(R.id.tvChooseDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2020, 0, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        AppHost.settle()
        assertEquals("January-2020", invoice.findViewById<TextView>(R.id.tvChooseDate).text.toString())
        assertEquals(0, invoice.findViewById<RecyclerView>(R.id.rvEscalation).adapter!!.itemCount)
    }
}
