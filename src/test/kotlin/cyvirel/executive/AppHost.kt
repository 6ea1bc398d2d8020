package cyvirel.executive

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The host's part of a phone, for Robolectric: starts MainActivity as the launcher does (with an
 * optional stored token and deep link), lets its main looper and background work run, follows an
 * activity it starts, and reports what is shown: the visible views' ids and texts, and a PNG.
 */
object AppHost {
    fun start(token: String?, link: String?): Activity {
        val app = RuntimeEnvironment.getApplication()
        // the manifest's FirebaseInitProvider, which a device runs as the app starts
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "cyvirel.executive.firebaseinitprovider")
        if (!token.isNullOrEmpty()) cyvirel.executiveutils.AppStorePreferences().putString(app, "Authorization", token)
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
