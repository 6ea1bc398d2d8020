/*
 * Shows a splash logo for one second, then places the home fragment when a stored Authorization
 * string is non-empty and the login fragment otherwise; only the home route starts the selfie and
 * estimate-popup listeners. Deep links with an order_id query parameter open OrderWrapperActivity,
 * both at creation and on later intents, and other new intents are handed to the HomeFragment.
 * Separately, it reads a Remote Config flag and Play in-app update info to choose an immediate or
 * flexible update, installs or resumes it in onResume, and checks again after a cancelled
 * immediate flow. LiveData events from the view model add or pop the selfie and estimate
 * fragments, and onDestroy detaches the database listeners.
 */
package cyvirel.executive

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.base.BaseFragment.Companion.addFragmentUtil
import cyvirel.executive.base.BaseFragment.Companion.replaceFragmentUtil
import cyvirel.executive.fragments.viewmodel.LoginViewModel
import cyvirel.executive.fragments.views.cameraselfie.SelfieFragment
import cyvirel.executive.fragments.views.home.HomeFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.fragments.views.updateestimate.UpdateEstimateDateTimeFragment
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class MainActivity : BaseActivity<BaseViewModel>(), InstallStateUpdatedListener {

    private val loginViewModel: LoginViewModel by viewModel()

    /**
     * Every viewModel call in this class reaches the Koin-provided LoginViewModel through this
     * override.
     */
    override val viewModel: LoginViewModel
        get() = loginViewModel

    override fun getLayout(): Int = R.layout.activity_main

    /**
     * Holds the fragment placed on the home route and stays null on the login route; onNewIntent
     * searches the fragment manager when this is not a HomeFragment.
     */
    var baseFragment: BaseFragment? = null

    private var appUpdateManager: AppUpdateManager? = null

    /**
     * Set from Remote Config in checkUpdate; when true, an available update goes straight to the
     * immediate flow, whatever its staleness.
     */
    private var remoteConfigForceUpdateFlag = false

    /**
     * Set when an immediate flow starts; onResume resumes an in-progress update only when this is
     * true, and onActivityResult runs checkUpdate again after a cancel only when this is true.
     */
    private var wasImmediateUpdateLaunched = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown at once and hidden at the end of the delayed block, so it covers the 1000 ms
        // before any fragment is placed.
        findViewById<AppCompatImageView>(R.id.splashScreenLogo).visibility = View.VISIBLE
        // Must be created before checkUpdate runs, otherwise checkUpdate finds a null manager and
        // only logs.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Read before the delay, so both listeners started in the delayed block use the id stored
        // at creation.
        val executiveId: Long = viewModel.sharePref.getLong(this, "id")
        checkUpdate()
        selfieObserver()
        // onCreate runs on the main thread, so myLooper() returns the main looper and the !!
        // holds; the block runs after 1000 ms.
        Handler(Looper.myLooper()!!).postDelayed({
            // A non-empty Authorization value is treated as logged in.
            if (viewModel.getStringSharedPreference("Authorization").isNotEmpty()) {
                baseFragment =
                    FragmentFactory.fragment("HOME", getBundle(intent))

                    replaceFragmentUtil(
                        this,
                        baseFragment, false
                    )

                // Both listeners start only on the logged-in route, so on the login route they
                // stay unset, which onDestroy allows for.
                viewModel.listenSelfie(executiveId,checkOtherCountry())

                viewModel.listenEstPopup(executiveId,checkOtherCountry())

            } else {
                with(this) {
                    // The login route places a fragment but leaves baseFragment null and starts no
                    // listeners.
                    replaceFragmentUtil(this, FragmentFactory.fragment("LOGIN", null), false)
                }
            }
            findViewById<AppCompatImageView>(R.id.splashScreenLogo).visibility = View.GONE
        }, 1000)

        // Runs at once, not after the splash delay, so OrderWrapperActivity can open before any
        // fragment is placed; for example, a link with ?order_id=42 starts it with the extra
        // order_id set to "42".
        val deepLinkData: Uri? = intent?.data
        val redirectOrderId = deepLinkData?.getQueryParameter("order_id")
        openOrder(redirectOrderId)
    }

    /**
     * A null id does nothing, but an empty string still starts the activity; onNewIntent filters
     * out empty ids before calling this.
     */
    private fun openOrder(redirectOrderId: String?) {
        redirectOrderId?.let {
            val openOrderIntent = Intent(this, OrderWrapperActivity::class.java)
            openOrderIntent.putExtra("order_id", redirectOrderId)
            startActivity(openOrderIntent)
        }
    }

    override fun onNewIntent(intent: Intent?) {

        super.onNewIntent(intent)
        // Built before the branch but used only when the new intent carries no order id.
        val bundle = getBundle(intent)

        val deepLinkData: Uri? = intent?.data
        val redirectOrderId = deepLinkData?.getQueryParameter("order_id")
        // Both null and empty order ids lead to HomeFragment handling instead of opening an order.
        if (redirectOrderId.isNullOrEmpty()) {
            // When baseFragment is not a HomeFragment, for example on the login route, the first
            // attached HomeFragment gets the intent; if there is none, the intent is dropped.
            if (baseFragment !is HomeFragment) {
                val list = supportFragmentManager.fragments
                for (fragment in list) {
                    if (fragment is HomeFragment) {
                        fragment.handleIntent(bundle, false)
                        break
                    }
                }
            } else {
                (baseFragment as HomeFragment).handleIntent(bundle, false)
            }

        } else {
            openOrder(redirectOrderId)
        }
    }

    /**
     * Show dialogue when available and launch configured with RC value
     */
    private fun checkUpdate() {
        val remoteConfig = Firebase.remoteConfig
        // fetchAndActivate completes asynchronously, so getBoolean below reads the values active
        // at this moment rather than the freshly fetched ones; the try only catches exceptions
        // thrown synchronously by the call.
        try {
            remoteConfig.fetchAndActivate()
        } catch (e: Exception) {
        }
        remoteConfigForceUpdateFlag = remoteConfig.getBoolean("force_update_workforce")

        // appUpdateInfo is a Task, so the success and failure listeners run later; if the manager
        // or the task is null, the trailing elvis only logs.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->

            when (appUpdateInfo.updateAvailability()) {
                // Only UPDATE_AVAILABLE is acted on; every other availability state does nothing
                // here.
                UpdateAvailability.UPDATE_AVAILABLE -> {

                    if (remoteConfigForceUpdateFlag) {
                        try {
                            Timber.tag("AppUpdate").d("Force update RC flag found true")
                            // With the flag set, an update whose IMMEDIATE type is not allowed is
                            // only logged; the code does not fall back to FLEXIBLE.
                            if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                                appUpdateManager?.let {
                                    // Request code 22 is used by every update launch in this class
                                    // and is matched in onActivityResult.
                                    it.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        this@MainActivity,
                                        22
                                    )
                                    // Set only after the call returns; an exception thrown by
                                    // startUpdateFlowForResult skips this line and goes to the
                                    // catch.
                                    wasImmediateUpdateLaunched = true
                                } ?: Timber.tag("AppUpdate")
                                    .d("Force update RC flag found true, launching immediate NULL!!!")
                            }else{
                                Timber.tag("AppUpdate").d("App update by IMMEDIATE not allowed")
                            }
                        } catch (e: Exception) {
                            Timber.tag("AppUpdate").d("App update failed due to error $e")
                        }
                    } else {
                        try {
                            // A null staleness value goes to the run block below, which treats it
                            // like the under-threshold case.
                            appUpdateInfo.clientVersionStalenessDays()
                                ?.let { updateDaysThreshold ->
                                    if (updateDaysThreshold >= 5) {

                                    // Reached when staleness is 5 days or more, so 5 days takes
                                    // the immediate path here, while 4 days takes the flexible
                                    // branch below.
                                    Timber.tag("AppUpdate").d("Force update days threshold passed")
                                        if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                                        {
                                            appUpdateManager?.let {
                                                it.startUpdateFlowForResult(
                                                    appUpdateInfo,
                                                    AppUpdateType.IMMEDIATE,
                                                    this@MainActivity,
                                                    22
                                                )
                                                wasImmediateUpdateLaunched = true
                                            } ?: Timber.tag("AppUpdate")
                                            .d("App update immediate launching due to day threshold crossed NULL!!!!")
                                        }
                                        else{
                                            Timber.tag("AppUpdate").d("App update by IMMEDIATE not allowed, day crossed")
                                        }

                                    } else {
                                        Timber.tag("AppUpdate").d("Flexible update days not passed")
                                        if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                                            // A flexible launch does not set
                                            // wasImmediateUpdateLaunched, so cancelling it
                                            // triggers no re-check unless an immediate flow was
                                            // launched earlier.
                                            appUpdateManager?.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.FLEXIBLE,
                                            this@MainActivity,
                                            22
                                        ) ?: Timber.tag("AppUpdate")
                                            .d("App update flexible launching due to day threshold not crossed NULL!!!!")
                                        }
                                        else{
                                            Timber.tag("AppUpdate").d("App update by FLEXIBLE not allowed, day not crossed")
                                        }
                                    }
                                } ?: run {
                                // With no staleness value, a flexible update is started if that
                                // type is allowed.
                                Timber.tag("AppUpdate").d("Flexible update days not found")
                                if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                                    appUpdateManager?.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    this@MainActivity,
                                    22
                                ) ?: Timber.tag("AppUpdate")
                                    .d("App update flexible starting, day threshold not found NULL!!!!!!")
                                }
                                else{
                                    Timber.tag("AppUpdate").d("App update by FLEXIBLE, day not allowed" )
                                }
                            }
                        } catch (e: Exception) {
                            Timber.tag("AppUpdate").d("App update failed due to error $e")
                        }
                    }
                }
            }
        }
            ?.addOnFailureListener { e -> Timber.tag("AppUpdate").d("App update full launch failed $e") }
            ?: Timber.tag("AppUpdate")
            .d("App update info found null, could not attach any listeners")

    }

    /**
     * Resume app update depending on current status.
     * A downloaded update gets installed, and an immediate update launched earlier
     * that is still in progress gets resumed.
     */
    override fun onResume() {
        super.onResume()
        // Runs each time the activity comes to the foreground, including after the Play update
        // screen closes.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->

            when (appUpdateInfo.installStatus()) {
                // A finished flexible download is installed by completeUpdate, which restarts the
                // app.
                InstallStatus.DOWNLOADED -> {
                    try {
                        Timber.tag("AppUpdate").d("update downloaded completing install")
                        appUpdateManager?.completeUpdate() ?: Timber.tag("AppUpdate")
                            .d("update downloaded completing install NULL!!!!")
                    } catch (e: Exception) {
                        Timber.tag("AppUpdate").d("App update failed for an unkown reason $e")
                    }
                }
                else -> {
                    when (appUpdateInfo.updateAvailability()) {
                        // An in-progress update is resumed only if this activity launched an
                        // immediate flow earlier; otherwise this state is ignored.
                        UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                            if (wasImmediateUpdateLaunched) {
                                try {
                                    Timber.tag("AppUpdate").d("Update in progress")
                                    if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                                        appUpdateManager?.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        this@MainActivity,
                                        22
                                    ) ?: Timber.tag("AppUpdate")
                                        .d("Update in progress NULL!!!!!")
                                    }
                                    else{
                                        Timber.tag("AppUpdate").d("App update by IMMEDIATE not allowed")
                                    }
                                } catch (e: Exception) {
                                    Timber.tag("AppUpdate").d("App update by IMMEDIATE failed, update in progress $e")
                                }
                            }
                        }
                        else -> Timber.tag("AppUpdate").d("Update may not be available or state is unknown $appUpdateInfo")
                    }
                }
            }
        }
            ?.addOnFailureListener { e -> Timber.tag("AppUpdate").d("App update full launch failed in resume $e") }
            ?: Timber.tag("AppUpdate")
            .d("App update info found null, could not attach any listeners in resume")
    }

    override fun onStateUpdate(state: InstallState) {
        TODO("Not yet implemented")
    }

    /**
     * Unregister listeners
     */
    override fun onDestroy() {
        appUpdateManager?.unregisterListener(this)

        // The selfie listener is removed from the child node keyed by this stored id, and the
        // estimate listener from the ETDPOPUP root reference.
        val id = viewModel.sharedPreference.getLong(this, "id")

        // Both references come from the same database URL in BuildConfig.
        val firebaseInstance = FirebaseDatabase.getInstance(BuildConfig.FIREBASE_URL)
        val databaseReference = firebaseInstance.getReference(AppENUM.SELFIE)
        val databaseReferenceForEtdPopup = firebaseInstance.getReference(AppENUM.ETDPOPUP)

        // Either listener may be null when the login route never started it, so let skips that
        // removal.
        viewModel.listener?.let {
            databaseReference.child(id.toString()).removeEventListener(it)
        }

        viewModel.updateETDListener?.let {
            databaseReferenceForEtdPopup.removeEventListener(it)
        }

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result codes are logged. A cancelled immediate update is checked again here so the
        // forced update keeps blocking the app.
        if (requestCode == 22) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Timber.tag("AppUpdate").d("App update succeeded")
                }
                Activity.RESULT_CANCELED -> {
                    Timber.tag("AppUpdate").d("App update cancelled")
                    if (wasImmediateUpdateLaunched) {
                        // Asking Play again relaunches the immediate flow for as long as the flag
                        // or the staleness rule still selects it.
                        checkUpdate()
                    }
                }
                else -> {
                    Timber.tag("AppUpdate").d("App update failed due to some reason")
                }
            }
        }

    }

    private fun getBundle(intent: Intent?): Bundle {
        // Extras come from the intent when present, and a new Bundle is used otherwise; for
        // example, an intent with only a data URI yields a bundle holding just deep_url.
        val bundle = intent?.extras ?: Bundle()
        intent?.data?.let {
            bundle.putString("deep_url", it.toString())
        }
        return bundle
    }

    private fun selfieObserver() {
        viewModel.getSelfiePopupShow().observe(this, EventObserver {
            // The selfie fragment is added only for a true event while the container is not
            // already showing SelfieFragment, so repeated true events don't stack copies.
            if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is SelfieFragment) {
                if (it) {
                    addFragmentUtil(
                        this@MainActivity,
                        FragmentFactory.fragment("SELFIE_FRAGMENT", null), false
                    )
                }
            }
        })

        viewModel.getEstPopup().observe(this, EventObserver {
            val bundle = Bundle()
            val fragment =
                supportFragmentManager.findFragmentById(R.id.fragment_container)

            // An empty list closes an open estimate fragment. A non-empty list opens one, or first
            // pops the open one and adds a new one with the new data; for example, ["a","b"]
            // arriving while the fragment is shown pops it and re-adds it with those two strings
            // under AppENUM.DATA.
            if (it.isEmpty()) {
                if (fragment is UpdateEstimateDateTimeFragment) {
                    fragment.popBackStack()
                }
            } else {
                if (fragment !is UpdateEstimateDateTimeFragment) {

                    bundle.putStringArrayList(AppENUM.DATA, it)
                    addFragmentUtil(
                        this@MainActivity,
                        FragmentFactory.fragment("UPDATE_ESTIMATE_DELIVERY_DATE", bundle), false
                    )
                } else {
                    fragment.popBackStack()
                    bundle.putStringArrayList(AppENUM.DATA, it)
                    addFragmentUtil(
                        this@MainActivity,
                        FragmentFactory.fragment("UPDATE_ESTIMATE_DELIVERY_DATE", bundle), false
                    )
                }
            }
        })
    }
}
