package cyvirel.executive

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.provider.FirebaseInitProvider
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.utils.FragmentFactory
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The host's part of a phone, for Robolectric: starts MainActivity as the launcher does (signed in
 * with a token from StubBackend.token() as the app's log-in leaves it, and an optional deep link),
 * lets its main looper and background work run, follows an activity it starts, and reports what is shown: the visible views' ids and texts, and a PNG.
 * The tests' common moves: a FragmentFactory screen or an order opened, a list row found and clicked.
 */
object AppHost {
    fun start(token: String?, link: String?): Activity {
        val app = RuntimeEnvironment.getApplication()
        // the manifest's FirebaseInitProvider, which a device runs as the app starts
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "cyvirel.executive.firebaseinitprovider")
        if (!token.isNullOrEmpty()) signIn(token)
        val intent = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_MAIN)
        if (!link.isNullOrEmpty()) intent.action = Intent.ACTION_VIEW
        if (!link.isNullOrEmpty()) intent.data = Uri.parse(link)
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        // the first activity of the app's own that the launcher activity started, if any
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }?.let { started ->
            val cls = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, started).setup().get()
            settle()
        }
        return activity
    }

    /** Stores what OtpFragment stores after the OTP is verified: the stand-in's answer for the token's user, and the token. */
    private fun signIn(token: String) {
        val app = RuntimeEnvironment.getApplication()
        val preferences = cyvirel.executiveutils.AppStorePreferences()
        StubBackend.logins[token]?.let {
            it.userType?.let { preferences.putString(app, "user_type", it) }
            it.crType?.let { preferences.putString(app, "cr_type", it) }
            it.isRestricted?.let { preferences.putInt(app, "is_restricted", it) }
            preferences.putLong(app, "id", it.id!!)
            preferences.putBoolean(app, "is_login", true)
            preferences.putString(app, "user_name", it.name ?: "")
            preferences.putString(app, "user_email", it.email ?: "")
            preferences.putString(app, "user_mobile", it.mobile ?: "")
        }
        preferences.putString(app, "Authorization", token)
    }

    /** Starts the app signed in and adds the FragmentFactory screen [name], with call and contact permissions granted. */
    fun open(name: String, bundle: Bundle? = null): AppCompatActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
        val activity = start(StubBackend.token(), null) as AppCompatActivity
        BaseFragment.addFragmentUtil(activity, FragmentFactory.fragment(name, bundle))
        settle()
        return activity
    }

    /** The lead dashboard, switched from orders to leads as a user with a cr_type does. */
    fun leadDashboard(): AppCompatActivity = open("LEAD_DASH_BOARD_FRAGMENT").also {
        shown<BaseFragment>(it).requireView().findViewById<CompoundButton>(R.id.switch1).isChecked = true
        settle()
    }

    /** Opens the order as the app does (OrderWrapperActivity with "order_id"), signed in, with the tab titled [tab] selected. */
    fun openOrder(orderId: String, tab: String? = null): OrderWrapperActivity {
        val app = RuntimeEnvironment.getApplication()
        signIn(StubBackend.token())
        val activity = Robolectric.buildActivity(OrderWrapperActivity::class.java,
            Intent(app, OrderWrapperActivity::class.java).putExtra("order_id", orderId)).setup().get()
        settle()
        if (tab != null) selectTab(activity, tab)
        return activity
    }

    /** Selects the order screen's tab titled [tab]. */
    fun selectTab(activity: OrderWrapperActivity, tab: String) {
        val tabs = activity.findViewById<TabLayout>(R.id.orderDetailTabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == tab }.select()
        settle(3)
    }

    /** The screen on top of MainActivity's fragment container. */
    fun top(activity: AppCompatActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** The order screen's page of the selected tab. */
    fun page(activity: OrderWrapperActivity): Fragment {
        val pager = activity.findViewById<ViewPager>(R.id.orderViewPager)
        return (pager.adapter as OrderDetailsPagerAdapter).getItem(pager.currentItem)
    }

    /** The last added fragment of type [T]. */
    inline fun <reified T : Fragment> shown(activity: AppCompatActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    /** [root] and every view under it. */
    fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** The texts of the shown text views under [root]. */
    fun texts(root: View): List<String> =
        views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.toList()

    /** The list row (RecyclerView child) under [root] that shows [text] (whole, else in part), scrolling the lists down to it. */
    fun row(root: View, text: String): View {
        fun find(match: (String) -> Boolean) = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && match(it.text.toString()) }
        var hit: View? = null
        for (i in 0..15) {
            hit = find { it == text } ?: find { it.contains(text) }
            if (hit != null) break
            views(root).filterIsInstance<RecyclerView>().toList().forEach { it.scrollBy(0, 300) }
            settle(1)
        }
        var row = hit!!
        while ((row.parent as View) !is RecyclerView) row = row.parent as View
        return row
    }

    /** Clicks the list row under [root] that shows [text]. */
    fun clickRow(root: View, text: String) {
        row(root, text).performClick()
        settle()
    }

    /** Runs the main looper, with its delayed messages, while background calls come back. */
    fun settle(seconds: Long = 6) {
        repeat(seconds.toInt() * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** "id: text" for every shown view that has an id or text. */
    fun screenText(activity: Activity): List<String> {
        val lines = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (text != null || (id != null && v !is ViewGroup)) lines += "${id ?: v.javaClass.simpleName}: ${text ?: ""}"
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return lines
    }

    fun writePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
