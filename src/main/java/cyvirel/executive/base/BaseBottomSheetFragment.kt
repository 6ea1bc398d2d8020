/*
 * Gives every bottom sheet the same lifecycle plumbing. The subclass's layout id is inflated
 * without attaching to the container, and EventBus registration follows onStart and onStop. Clicks
 * close the keyboard, and hideLoader reaches the host activity's loader. Subclasses supply
 * fragmentLayout and override onMessageEvent and onClick as they need.
 */
package cyvirel.executive.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import cyvirel.executive.utils.CommonUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the app's bottom sheets: inflates fragmentLayout() and receives EventBus events in
 * onMessageEvent while started.
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    @LayoutRes
    abstract fun fragmentLayout(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(fragmentLayout(), container, false)

    override fun onStart() {
        super.onStart()
        // EventBus refuses to register a class with no @Subscribe method; the open onMessageEvent
        // gives every subclass one, so this call always succeeds.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistered before super.onStop, so no event is delivered to a sheet that is stopping.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Events posted while the sheet is started; a sheet overrides this for the ones it uses and
     * ignores the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: BaseEventBusModel) {
    }

    /**
     * Sheets set themselves as click listener and override this; the base closes the keyboard.
     */
    override fun onClick(v: View) {
        CommonUtils.hideKeypad(context, v)
    }

    /** Hides the activity's loader. */
    fun hideLoader() {
        (activity as? BaseActivity<*>)?.showLoader(false)
    }
}
