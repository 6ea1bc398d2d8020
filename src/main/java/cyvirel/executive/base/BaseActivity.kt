/*
 * An abstract base activity that shows the subclass layout, wraps its context through
 * RuntimeLocaleChanger, toggles a progress bar, and passes network changes to the top fragment. A
 * back press first goes through onPopBackStack, which lets the current fragment handle it, has
 * some fragment types consume it, and otherwise pops the back stack. When nothing is consumed, a
 * press-twice-to-exit window starts. onSaveInstanceState raises a shared
 * FragmentTransactionCapture flag, and onResume clears it, then runs that helper's pending events
 * after 200 ms.
 */
package cyvirel.executive.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.fragments.views.QrCodeScanner.QrCodeScannerActivity
import cyvirel.executive.fragments.views.cameraselfie.SelfieFragment
import cyvirel.executive.fragments.views.chatesc.ChatEscalation
import cyvirel.executive.fragments.views.createlead.CreateLeadActivity
import cyvirel.executive.fragments.views.createorder.CreateOrderActivity
import cyvirel.executive.fragments.views.delayReason.DelayReasonFragment
import cyvirel.executive.fragments.views.statusupdate.StatusUpdateFragment
import cyvirel.executive.fragments.views.updateestimate.UpdateEstimateDateTimeFragment
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.FragmentTransactionCapture
import cyvirel.executive.utils.RuntimeLocaleChanger
import java.util.Locale

abstract class BaseActivity<VM: BaseViewModel>: AppCompatActivity(), View.OnClickListener {
    private var progressBar: ProgressBar? = null
    private var circularProgressBar: ProgressBar? = null
    /**
     * Nothing in this class sets or reads this flag; subclasses use it only through the two
     * accessors below.
     */
    private var finished = false
    protected fun isFinished() = finished
    protected fun setFinished(isFinished: Boolean){
        this.finished =isFinished
    }

    abstract val viewModel: VM

    @LayoutRes
    protected abstract fun getLayout(): Int;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        progressBar = findViewById(R.id.progressBar)
        // onBackPressed needs this lateinit handler, so it must be created here before any back
        // press.
        exitAppHandler = Handler()
    }

    public fun isProgressBarShow() : Boolean {
        // If the layout has no progressBar view, this returns true, so a missing bar counts as
        // showing.
        return progressBar?.let { it.visibility == View.VISIBLE } ?: true

    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping here, before any resources are loaded, makes every resource lookup in this
        // activity use the runtime locale.
        super.attachBaseContext(RuntimeLocaleChanger.wrapContext(newBase))
    }

    fun showLoader(shouldShow: Boolean) {
        progressBar?.apply {
            isIndeterminate = false
            visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }

    override fun onClick(v: View) {

    }

    fun checkOtherCountry(): Boolean {
        // Compares the default locale's language code with AppENUM.MALAYSIA, ignoring case.
        return Locale.getDefault().language.equals(AppENUM.MALAYSIA,ignoreCase = true)
    }

    fun onNetworkChanged(connected: Boolean) {
        // Only the top visible fragment in fragment_container is told, and only when it is a
        // BaseFragment.
        toRedirectBottomNav(CommonUtils.getTopVisibleFragment(supportFragmentManager,R.id.fragment_container),connected)
    }

    private fun toRedirectBottomNav(topVisibleFragment: Fragment?, connected: Boolean) {
        if (topVisibleFragment is BaseFragment) {
            topVisibleFragment.onNetworkConnectionChanged(connected)
        }


    }

    public fun callOnActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Lets other objects call the protected onActivityResult.
        onActivityResult(requestCode, resultCode, data)
    }

    private fun onPopBackStack():Boolean {
        val fragmentManager: FragmentManager = supportFragmentManager
        // If pending transactions were just run, the press counts as consumed, so a second pop
        // does not happen on the same press.
        if (fragmentManager.executePendingTransactions())
            return true
        // This cast requires the container to hold a BaseFragment or nothing; any other fragment
        // type throws here.
        val fragment = fragmentManager.findFragmentById(R.id.fragment_container) as BaseFragment?
        var isHandleBackPress = false;
        if(fragment!=null) {
            isHandleBackPress = fragment.handleBackPress();
        }

        // these fragments always consume the back press
        if(fragment is StatusUpdateFragment || fragment is ChatEscalation || fragment is SelfieFragment
            || fragment is DelayReasonFragment || fragment is UpdateEstimateDateTimeFragment){
            return true
        }

        if (this is MainActivity  || this is CreateOrderActivity || this is CreateLeadActivity) {
            // These activities keep their bottom entry: with 2 entries one is popped, but with 1
            // entry the method falls through.
            if (fragmentManager.backStackEntryCount > 1 && !isHandleBackPress) {
                fragmentManager.popBackStack()
                return true
            }
        } else {
            if (fragmentManager.backStackEntryCount > 0 && !isHandleBackPress) {
                fragmentManager.popBackStack()
                return true
            }
        }
        // A false result sends onBackPressed into its exit logic.
        return isHandleBackPress
    }

    companion object {

        /**
         * Any earlier instance tagged with the same class name is removed in the same transaction,
         * so one call leaves at most one instance per fragment class.
         */
        fun addFragment(fragmentManager: FragmentManager,fragment: BaseFragment?) {
            if (fragment != null) {
                val transaction: FragmentTransaction = fragmentManager.beginTransaction()
                val prev = fragmentManager.findFragmentByTag(fragment.javaClass.name)
                if (prev != null) {
                    transaction.remove(prev)
                }
                fragment.show(transaction, fragment.javaClass.name)
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The flag is raised only after super has saved state, and onResume lowers it again.
        FragmentTransactionCapture.setSaveState(true)
    }

    override fun onResume() {
        super.onResume()
        FragmentTransactionCapture.setSaveState(false)
        // run the captured fragment events after a short delay
        Handler().postDelayed(
            {
                FragmentTransactionCapture.executePendingEvents()
            },
            200
        )

    }

    /**
     * The first unconsumed back press arms shouldFinish, and cancelFinish disarms it.
     */
    private  var shouldFinish: Boolean = false
    private lateinit var exitAppHandler:Handler
    private  val EXIT_ON_BACK_PRESS: String = "exitOnBackPress"
    private val cancelFinish:()->Unit = {shouldFinish = false}
    fun onlyOneBackPressToExit(shouldFinish:Boolean){
        this.shouldFinish = shouldFinish
    }
    override fun onBackPressed() {
        if(!onPopBackStack()) {
            // The QR scanner activity finishes on a single unconsumed press.
            if (shouldFinish || this is QrCodeScannerActivity) {
                exitAppHandler.removeCallbacks {cancelFinish() }
                finish()
            } else {
                shouldFinish = true
                // A second press within 2000 ms finishes the activity; after that, cancelFinish
                // resets the flag and a toast appears again.
                exitAppHandler.postDelayed( {cancelFinish()}, 2000)
                CommonUtils.showToast(
                    this,
                    resources.getString(R.string.exit_app)
                )
            }
        }
    }

   override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        // Only passes the result on to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
