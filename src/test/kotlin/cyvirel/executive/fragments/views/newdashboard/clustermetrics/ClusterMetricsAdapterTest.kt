/*
 * Each test binds one ClusterDataMetrics through a real ClusterMetricsAdapter and checks the text
 * and colour of the row that results. bind builds an adapter with a single item, creates a holder
 * against a throwaway FrameLayout parent and binds position 0. It returns the inflated row, so the
 * synthetic view properties can be read from it. Koin is stopped after each test so the next one
 * can start a fresh application.
 */
package cyvirel.executive.fragments.views.newdashboard.clustermetrics

import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import cyvirel.executive.R
import kotlinx.android.synthetic.main.row_home_metrics_view.view.*
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The cluster-metrics tiles of the home dashboard: each row is inflated from the app's layout and
// coloured by its metric key.
@RunWith(RobolectricTestRunner::class)
class ClusterMetricsAdapterTest {
    @After
    fun stopApp() = stopKoin()

    private val context = RuntimeEnvironment.getApplication()

    private fun bind(metric: ClusterDataMetrics) =
        ClusterMetricsAdapter(arrayListOf(metric)).let { adapter ->
            adapter.onCreateViewHolder(FrameLayout(context), 0).also { adapter.onBindViewHolder(it, 0) }.itemView
        }

    @Test
    fun rowShowsTheMetricAndColoursItByKey() {
        // Key 1 colours the count red and key 3 colours the name black. A key outside those, 7
        // here, leaves the count white.
        val red = bind(ClusterDataMetrics("Overdue", "4", 1))
        assertEquals("4", red.tvCount.text.toString())
        assertEquals("Overdue", red.tvOrderName.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.colorRed), red.tvCount.currentTextColor)

        val black = bind(ClusterDataMetrics("Delivered", "9", 3))
        assertEquals(ContextCompat.getColor(context, R.color.black), black.tvOrderName.currentTextColor)

        val other = bind(ClusterDataMetrics("Other", "1", 7))
        assertEquals(ContextCompat.getColor(context, R.color.white), other.tvCount.currentTextColor)
    }
}
