/*
 * Handles swipes on a RecyclerView whose rows are HealthCardAdapter.CViewHolder; selection,
 * draw-over and clear cast to that type and throw for any other holder. getSwipeDirs turns swiping
 * off for the last child row and for one labelled row. onChildDraw paints a coloured strip and an
 * icon under the swipe and moves the row only a third of the finger's distance. onSwiped passes
 * the row's layout position on to the listener.
 */
package cyvirel.executive.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.fragments.adapters.orders.HealthCardAdapter

class RecyclerItemTouchHelper(
    dragDirs: Int,
    swipeDirs: Int,
    val listenerSwipe: RecyclerItemSwipeTouchHelperListener,
    private val context: Context
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * Does not call super; it hands the item view straight to the default UI helper.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (viewHolder != null) {
            val view = (viewHolder as HealthCardAdapter.CViewHolder).itemView
            getDefaultUIUtil().onSelected(view)
        }
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val view = (viewHolder as HealthCardAdapter.CViewHolder).itemView
        getDefaultUIUtil().onDrawOver(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val view = (viewHolder as HealthCardAdapter.CViewHolder).itemView
        getDefaultUIUtil().clearView(view)
    }

    override fun getSwipeDirs(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // The size is read from shared state on ExpandableRecyclerViewAdapter, and itemCount is
        // the last index: a size of 5 gives 4, and if childListSize is null the last-row check is
        // skipped.
        val childListSize = ExpandableRecyclerViewAdapter.childListSize
        val itemCount = childListSize?.minus(1)
        // Looks up the holder now shown at this layout position, so the label check reads the view
        // on screen.
        val myHolder =
            recyclerView.findViewHolderForAdapterPosition(viewHolder.layoutPosition)
        // This is a non-null cast, so it throws if the holder or its sub-service name view is not
        // found.
        val tv = myHolder?.itemView?.findViewById<AppCompatTextView>(R.id.tvSubServicesSSHF) as AppCompatTextView
        val layoutPosition = viewHolder.layoutPosition
        // With a size of 5, the row at position 4 returns 0 and cannot be swiped; with a size of
        // 20, itemCount is 19 and the last row stays swipeable.
        if (itemCount != null && layoutPosition == itemCount && itemCount != 19)
            return 0
        //Please change this string while changing language else will not work
        return if (tv.text.toString() == "Electrical Equipment Malfunction (To be entered Manually)")
            0
        else super.getSwipeDirs(recyclerView, viewHolder)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val icon: Bitmap
        val p = Paint()
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val itemView = viewHolder.itemView
            // The icon's side is a third of the row height, and it is inset by that much from the
            // top, the bottom and the swiped edge; for a 90px row it spans left+30 to left+60 and
            // top+30 to bottom-30.
            val height = (itemView.bottom.toFloat() - itemView.top) / 3
            val width = height
            // A dX of 0 falls into the else branch, where the left-swipe strip has zero width.
            if (dX > 0) {
                // The colour comes from a string resource, and parseColor throws
                // IllegalArgumentException if it is not a valid colour string.
                p.color = Color.parseColor(context.getString(R.string.swipe_right_color))
                val background = RectF(
                    itemView.left.toFloat(), itemView.top.toFloat(),
                    dX,
                    itemView.bottom.toFloat()
                )
                c.drawRect(background, p)
                icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_swipe_right)
                val icon_dest = RectF(
                    itemView.left + width, itemView.top + width, itemView.left + 2 * width,
                    itemView.bottom - width
                )
                c.drawBitmap(icon, null, icon_dest, p)
            } else {
                p.color = Color.parseColor(context.getString(R.string.swipe_left_color))
                val background = RectF(
                    itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(),
                    itemView.bottom.toFloat()
                )
                c.drawRect(background, p)
                icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_swipe_left)
                val icon_dest = RectF(
                    itemView.right - 2 * width, itemView.top + width, itemView.right - width,
                    itemView.bottom - width
                )
                c.drawBitmap(icon, null, icon_dest, p)
            }
        }
        // The row moves dX/3 while the strip above uses the full dX; a 300px drag moves the row
        // 100px and leaves the colour showing beside it.
        super.onChildDraw(c, recyclerView, viewHolder, dX / 3, dY, actionState, isCurrentlyActive)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Every move is reported as accepted, but no data is reordered here.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val layoutPosition = viewHolder.layoutPosition
        // The extra argument is always an empty string.
        listenerSwipe.onSwiped(viewHolder, direction, layoutPosition, "")
    }

    /**
     * Told of each finished swipe, with the layout position the row had when it was swiped.
     */
    interface RecyclerItemSwipeTouchHelperListener {
        fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int, extra: Any?)
    }
}
