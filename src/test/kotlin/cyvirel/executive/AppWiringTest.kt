/*
 * Each test looks at the assembled app from outside: every Koin definition is resolved, Room
 * writes are read back on a worker thread, a Realtime Database flag reaches the running activity,
 * and a refused token leads to a dialog. Koin is read live through GlobalContext, which holds the
 * container of the application Robolectric started for the current test.
 */
package cyvirel.executive

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.FirebaseDatabase
import cyvirel.executive.api.APIPythonOldRepo
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.api.ApiRepoLocal
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.fragments.views.cameraselfie.SelfieFragment
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.models.home.response.FleetDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executors

// The app's wiring: Koin builds every repository and view model, Room keeps what RoomRepository
// stores, MainActivity hears the Realtime Database the log-in used, and a rejected token ends
// the session.
@RunWith(RobolectricTestRunner::class)
class AppWiringTest {
    @After
    fun stopApp() = stopKoin()

    /**
     * This is a getter rather than a stored value, so each use reads the Koin instance of the
     * current test's application.
     */
    private val koin get() = GlobalContext.get().koin

    @Test
    fun koinBuildsEveryRepositoryAndViewModel() {
        // Getting each repository by type fails the test if any of its constructor dependencies
        // has no definition. The list itself is thrown away.
        listOf(koin.get<APIRepository>(), koin.get<APIRepositoryPhp>(), koin.get<APIPythonOldRepo>(),
            koin.get<ApiRegistrationRepo>(), koin.get<ApiMalaysiaRepo>(), koin.get<ApiIndiaRepo>(),
            koin.get<ApiGarageRepo>(), koin.get<ApiRepoLocal>(), koin.get<RoomRepository>())
        // Collects every root-scope definition whose primary type is a ViewModel subclass, so view
        // models are found without naming them.
        val viewModels = koin.rootScope.beanRegistry.getAllDefinitions()
            .filter { androidx.lifecycle.ViewModel::class.java.isAssignableFrom(it.primaryType.java) }
        // Adding a view model to the modules, or removing one, changes this count and fails the
        // test until 46 is changed to match.
        assertEquals(46, viewModels.size)
        // Resolves each view model by its primary type, with no qualifier and no parameters, which
        // builds its whole dependency graph.
        viewModels.forEach { koin.rootScope.get<Any>(it.primaryType, null, null) }
    }

    @Test
    fun roomRepositoryKeepsFleetAndClusterData() {
        val repo = koin.get<RoomRepository>()
        // The Room work runs on a separate single-thread executor and get() waits for it. Room
        // refuses queries on the main thread by default, and the test body runs on that thread.
        val read = Executors.newSingleThreadExecutor().submit<Pair<List<Long>, List<String?>>> {
            // Clearing first makes the reads independent of any rows left by earlier tests in the
            // same database.
            repo.removeAllData()
            repo.insertFleetList(listOf(FleetDetails(id = 4101, name = "Metro Cabs"), FleetDetails(id = 4102, name = "City Vans")))
            repo.insertClusterCrList(listOf(ClusterCR(71, "Ravi Kumar")))
            // The fleet ids are sorted because the order Room returns them in is not part of the
            // check. Both lists travel back through the Future as one Pair.
            repo.getFleetList().map { it.id }.sorted() to repo.getClusterCrList().map { it.name }
        }.get()
        assertEquals(listOf(4101L, 4102L), read.first)
        assertEquals(listOf("Ravi Kumar"), read.second)
    }

    @Test
    fun selfieFlagInTheDatabaseOpensTheSelfieScreen() {
        val activity = AppHost.start(StubBackend.token(), null) as AppCompatActivity
        // The flag is written as true under user 101's selfiePopup node, at the same path the
        // signed-in app listens on.
        FirebaseDatabase.getInstance(BuildConfig.FIREBASE_URL).getReference("production/selfiePopup/101").setValue(true)
        AppHost.settle(1)
        assertTrue(AppHost.top(activity) is SelfieFragment)
        // The flag is removed afterwards, so it cannot reopen the selfie screen in later tests
        // that share this database.
        FirebaseDatabase.getInstance(BuildConfig.FIREBASE_URL).getReference("production/selfiePopup/101").setValue(null)
    }

    @Test
    fun rejectedTokenShowsTheSessionDialog() {
        // StubBackend never issued this token, so the backend refuses it and the app shows the
        // session-expired alert.
        AppHost.start("expired-token", null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.session_expired),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
