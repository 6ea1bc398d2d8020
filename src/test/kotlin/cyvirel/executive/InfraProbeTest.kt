package cyvirel.executive

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InfraProbeTest {
    @Test
    fun appResourcesLoad() {
        assertEquals("Cyvirel Executive", RuntimeEnvironment.getApplication().getString(R.string.app_name))
    }
}
