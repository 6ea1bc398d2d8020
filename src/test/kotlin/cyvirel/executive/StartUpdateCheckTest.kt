/*
 * Replaces Play Core's AppUpdateManagerFactory with a Robolectric shadow, so the app's start-time
 * update check talks to a FakeAppUpdateManager whose visible flows the test can assert. The Play
 * Core appupdate package is listed as instrumented so that the shadow applies. Each start gets a
 * new fake store, and Remote Config's flag is set before a start through setRemoteValue.
 */
package cyvirel.executive

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

// The update check at start: with an update in the Play Store, MainActivity offers a flexible
// update, and forces an immediate one once Remote Config's force_update_workforce is active (it is
// fetched at one start and applies from the next, as the app reads it before its fetch completes).
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StartUpdateCheckTest.PlayStore::class], instrumentedPackages = ["com.google.android.play.core.appupdate"])
class StartUpdateCheckTest {
    @After
    fun stopApp() = stopKoin()

    /** The phone's Play Store: AppUpdateManagerFactory hands the app the store's update manager. */
    @Implements(AppUpdateManagerFactory::class)
    class PlayStore {
        companion object {
            /**
             * Set before each start. If the app starts while it is still null, create throws
             * because of the !!.
             */
            var store: AppUpdateManager? = null

            @JvmStatic
            @Implementation
            fun create(context: Context): AppUpdateManager = store!!
        }
    }

    /** Starts the app with a newer version in the store and returns the store as the app left it. */
    private fun startWithUpdateInStore(): FakeAppUpdateManager {
        // setUpdateAvailable makes the fake store report a newer version, so the app's update
        // check finds one.
        val store = FakeAppUpdateManager(RuntimeEnvironment.getApplication()).apply { setUpdateAvailable(100000) }
        PlayStore.store = store
        AppHost.start(null, null)
        return store
    }

    @Test
    fun forceUpdateFlagTurnsTheOfferedUpdateImmediate() {
        Firebase.remoteConfig.setRemoteValue("force_update_workforce", false)
        val plain = startWithUpdateInStore()
        assertTrue(plain.isConfirmationDialogVisible)
        assertFalse(plain.isImmediateFlowVisible)

        Firebase.remoteConfig.setRemoteValue("force_update_workforce", true)
        // This start fetches the new true value but still reads the old one, so no immediate flow
        // is shown yet.
        val fetching = startWithUpdateInStore()
        assertFalse(fetching.isImmediateFlowVisible)
        // The third start reads the fetched true value and takes the immediate flow instead of the
        // confirmation dialog.
        val forced = startWithUpdateInStore()
        assertTrue(forced.isImmediateFlowVisible)
        assertFalse(forced.isConfirmationDialogVisible)
    }
}
