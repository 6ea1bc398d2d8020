/*
 * The test builds MainActivity and collects every String constant of FragmentFactory.Screens by
 * reflection. It turns each constant into a layout through FragmentFactory.fragment or
 * fragmentBottomSheet, then inflates each distinct layout once and gathers the ones that fail.
 */
package cyvirel.executive.utils

import android.view.LayoutInflater
import android.widget.FrameLayout
import cyvirel.executive.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Every screen that FragmentFactory opens by name inflates its layout from the app's resources
// (every view class and resource that the layouts name exists and links).
@RunWith(RobolectricTestRunner::class)
class FragmentFactoryLayoutsTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun everyScreenLayoutInflates() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // Static fields are read with get(null), and the type filter skips fields that are not
        // String, such as an object's INSTANCE field.
        val names = FragmentFactory.Screens::class.java.declaredFields
            .filter { it.type == String::class.java }
            .map { it.isAccessible = true; it.get(null) as String }
        // Names that neither factory knows are dropped, and distinct inflates a shared layout only
        // once.
        val layouts = names.mapNotNull { name ->
            FragmentFactory.fragment(name, null)?.getFragmentLayout()
                ?: FragmentFactory.fragmentBottomSheet(name, null)?.fragmentLayout()
        }.distinct()
        // A parent given without attaching lets the root take its layout params, and the activity
        // context supplies the theme.
        val failed = layouts.filter { layout ->
            runCatching { LayoutInflater.from(activity).inflate(layout, FrameLayout(activity), false) }
                .onFailure { println("${activity.resources.getResourceEntryName(layout)}: $it") }.isFailure
        }
        assertEquals(emptyList<Int>(), failed)
        println("${layouts.size} screen layouts inflated")
    }
}
