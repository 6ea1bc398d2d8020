package cyvirel.executive.fragments.views.escalation

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonParser
import cyvirel.executive.AppHost
import cyvirel.executive.StubBackend
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.bottomsheets.ChatEscalationModel
import cyvirel.executive.fragments.views.bottomsheets.ChatModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.fragments.views.potentialescalationdetail.PotentialEscDetailFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Escalations from the home dashboard's tiles: open escalations (list, detail, comment stored) and
// potential escalations (list, detail).
@RunWith(RobolectricTestRunner::class)
class EscalationJobsTest {
    @After
    fun stopApp() = stopKoin()

    private lateinit var token: String

    private fun start(): AppCompatActivity {
        token = StubBackend.token()
        return AppHost.start(token, null) as AppCompatActivity
    }

    /** The shown view with this id name (and text, if given), searched from [root]. */
    private fun view(root: View, id: String, text: String? = null): View? {
        if (!root.isShown) return null
        val name = if (root.id != View.NO_ID) runCatching { root.resources.getResourceEntryName(root.id) }.getOrNull() else null
        if (name == id && (text == null || (root as? TextView)?.text?.toString() == text)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) view(root.getChildAt(i), id, text)?.let { return it }
        return null
    }

    private fun click(activity: Activity, id: String, text: String? = null) {
        val v = view(activity.window.decorView, id, text) ?: throw AssertionError("no $id $text in ${AppHost.screenText(activity)}")
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        AppHost.settle(4)
    }

    /** Clicks the dashboard tile whose name is [name]. */
    private fun openTile(activity: Activity, name: String) = click(activity, "tvOrderName", name)

    private fun top(activity: AppCompatActivity): Fragment = activity.supportFragmentManager.fragments.last()

    @Test
    fun escalationCommentIsStored() {
        val activity = start()
        openTile(activity, "Open Escalations")
        click(activity, "escalationId", "7001")
        assertTrue(top(activity) is EscalationDetailFragment)
        click(activity, "addEscalationComment")
        val sheet = top(activity) as EscalationBottomSheetFragment
        val remark = "Customer called back at ${System.nanoTime()}"
        (view(sheet.dialog!!.window!!.decorView, "remark") as EditText).setText(remark)
        view(sheet.dialog!!.window!!.decorView, "updateEscalationBtn")!!.performClick()
        AppHost.settle()
        val stored = OkHttpClient().newCall(Request.Builder().header("Authorization", "Bearer $token")
            .url("https://api.workshop.example/v1/oauth/support/get_escalation_detail?escalation_id=7001").build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonObject("data") }
        assertEquals(remark, stored.get("remark").asString)
    }

    @Test
    fun escalationFollowUpCallsTheGarage() {
        val activity = start()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        // nothing in the app opens ESC_FOLLOWUP yet: it is added over home as the popups are
        val data = Gson().toJson(ChatEscalationModel(arrayListOf(ChatModel("9002", "Customer waiting for an update"))))
        BaseFragment.addFragmentUtil(activity, FragmentFactory.fragment("ESC_FOLLOWUP", Bundle().apply { putString(AppENUM.DATA, data) }))
        AppHost.settle()
        click(activity, "btCallGarage")
        assertEquals(AppHost.screenText(activity).toString(), "tel:+919000000201", shadowOf(activity).nextStartedActivity?.dataString)
    }

    @Test
    fun potentialEscalationOpensItsDetail() {
        val activity = start()
        openTile(activity, "Potential Escalations")
        click(activity, "tvOrderId")
        assertTrue(top(activity) is PotentialEscDetailFragment)
    }
}
