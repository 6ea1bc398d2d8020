/*
 * Each roster screen is opened through AppHost.open with its screen key. Rows are found by a
 * view's resource entry name together with its text, because every row of a list reuses the same
 * ids. Each change is followed by settle, and the assertions search the views again after the
 * screen reloads its list, so they check what the server sent back rather than the widget's local
 * state.
 */
package cyvirel.executive.fragments.views.roastermanagement

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cyvirel.executive.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// The side menu's roster screens, of the signed-in user's cluster: CR roster (tomorrow's assignment
// stored and read back, mark a CR online today) and garage roster (a garage taken offline shows in the offline tab).
@RunWith(RobolectricTestRunner::class)
class RosterJobsTest {
    @After
    fun stopApp() = stopKoin()

    /** The shown views with this id name and text. */
    private fun views(activity: AppCompatActivity, id: String, text: String): List<View> {
        val found = mutableListOf<View>()
        fun walk(v: View) {
            // A hidden view ends the walk of its whole subtree, so rows on the inactive tab are
            // never matched.
            if (!v.isShown) return
            // getResourceEntryName throws for ids that are not resources, such as generated ids.
            // runCatching turns those into null so the walk goes on.
            val name = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            // A switch carries its own text label, so switch2 matched by text is the switch in the
            // row for that name.
            if (name == id && (v as? TextView)?.text?.toString() == text) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    @Test
    fun crRosterStoresTomorrowsAssignmentAndMarksOnline() {
        val activity = AppHost.open("ROASTER_MANAGEMENT")
        // the signed-in Cluster CR's cluster (Bengaluru North) only: not Meera Nair, of Bengaluru South
        assertTrue(views(activity, "tvOfflineCrName", "Meera Nair").isEmpty())
        // single fails the test if the name shows in no row or in more than one.
        val before = (views(activity, "switch2", "Vikram Singh").single() as CompoundButton).isChecked
        views(activity, "switch2", "Vikram Singh").single().performClick()
        AppHost.settle()
        // the list is fetched again after the update: the switch shows what the server stored
        assertEquals(!before, (views(activity, "switch2", "Vikram Singh").single() as CompoundButton).isChecked)

        // The mark-online button is looked up inside the parent of the name view, which is that
        // person's row.
        val row = views(activity, "tvOfflineCrName", "Vikram Singh").single().parent as ViewGroup
        row.findViewById<View>(cyvirel.executive.R.id.tvMarkOnline).performClick()
        AppHost.settle()
        // the reloaded offline list no longer has him
        assertTrue(views(activity, "tvOfflineCrName", "Vikram Singh").isEmpty())
    }

    @Test
    fun garageTakenOfflineShowsInTheOfflineTab() {
        val activity = AppHost.open("GARAGE_ROASTER_MANAGEMENT")
        // Tapping the switch in the online list takes this garage offline.
        views(activity, "switch2", "Speedway Motors").single().performClick()
        AppHost.settle()
        views(activity, "tvOffline", "Offline").single().performClick()
        AppHost.settle()
        val offline = views(activity, "switch2", "Speedway Motors")
        assertEquals(1, offline.size)
        assertTrue(views(activity, "switch2", "Southside Auto Care").isEmpty()) // offline, but of the other cluster
        offline.single().performClick() // back online, as seeded
        AppHost.settle()
    }
}
