/*
 * When swipePagingEnabled is false, both touch hooks return false without calling ViewPager, so no
 * drag ever starts and touches reach the page content instead.
 */
package cyvirel.executive.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping between pages can be switched off. While it is off, touches are
 * neither intercepted nor handled, so pages change only through currentItem (e.g. a tab tap).
 */
class SwipeLockableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var swipePagingEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // && short-circuits, so ViewPager's own touch handling does not run at all while swiping
        // is off.
        return swipePagingEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return swipePagingEnabled && super.onTouchEvent(ev)
    }

    fun setSwipePagingEnabled(enabled: Boolean) {
        swipePagingEnabled = enabled
    }
}
