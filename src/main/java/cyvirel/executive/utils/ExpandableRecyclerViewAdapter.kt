/*
 * A RecyclerView adapter whose parent rows each hold a nested RecyclerView that lists one group's
 * items and is shown or hidden by that group's isExpanded flag. A parent row is bound by building
 * a fresh ChildListAdapter for the group and then setting the nested list's visibility. Clicks on
 * the row's yellow and red icons flip the flags, and the green icon clears them all. Each change
 * triggers a notify call, and the rebind makes it visible. Swipes on child rows come back through
 * onSwiped, which finds the owning group and hands a status code to the subclass.
 */
package cyvirel.executive.utils

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Subclasses supply the parent and child view holders and the bind and event callbacks. Every
 * parent row layout must have a RecyclerView as a direct child, or no child list is shown for that
 * row.
 */
abstract class ExpandableRecyclerViewAdapter<ExpandedType, ExpandableType : ExpandableRecyclerViewAdapter.ExpandableGroup<out ExpandedType>, PVH : ExpandableRecyclerViewAdapter.ExpandableViewHolder,
        CVH : ExpandableRecyclerViewAdapter.ExpandedViewHolder>(private val expandableList: ArrayList<ExpandableType>, private val expandingDirection: ExpandingDirection) :
    RecyclerView.Adapter<PVH>(), RecyclerItemTouchHelper.RecyclerItemSwipeTouchHelperListener {

    companion object {
        /**
         * Shared by all instances. It holds the item count of the group last expanded or collapsed
         * through the yellow or red icon.
         */
        var childListSize: Int? = null
    }

    internal var adapterAttached = false
    /**
     * Only setExpanded changes this. While it is true, a click in single-expansion mode collapses
     * everything instead of toggling one group.
     */
    private var expanded = false
    private var mParentRecyclerView: RecyclerView? = null
    /**
     * This is the only group that collapseAllExcept may need to close. It stays -1 until the first
     * single-mode toggle, and onSwiped falls back to it.
     */
    private var lastExpandedPosition = -1
    private val mTAG = "ExpandableGroupAdapter"

    /**
     * Runs once for each created parent holder. Child rows swipe left or right only, and those
     * swipes are reported to this adapter's onSwiped.
     */
    private fun initializeChildRecyclerView(childRecyclerView: RecyclerView?) {
        childRecyclerView?.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = if (expandingDirection == ExpandingDirection.VERTICAL) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL
            }
            val itemTouchHelperCallback = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT), this@ExpandableRecyclerViewAdapter, context)
            ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(childRecyclerView)
        }
    }

    override fun getItemCount(): Int {
        return expandableList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PVH {
        return onCreateParentView(parent, viewType)
    }

    /**
     * The listener is made once per holder. It reads holder.layoutPosition at click time, so a
     * recycled holder acts on the row it currently shows.
     */
    private fun onCreateParentView(parent: ViewGroup, viewType: Int): PVH {
        val holder = onCreateParentViewHolder(parent, viewType)
        initializeChildRecyclerView(getRecyclerView(holder.containerView))  // child RecyclerView from the parent row layout

        val parentClickListener = View.OnClickListener { view ->
            val expandablePosition = holder.layoutPosition
            val expandableGroup = expandableList[expandablePosition]
            when (view.id) {
                R.id.ivYellowSignHF -> {
                    onExpandableClick(holder, expandableGroup, 1)
                    if (isSingleExpanded()) handleSingleExpansion(expandablePosition) else handleExpansion(
                        expandableGroup,
                        expandablePosition
                    )
                    // Only the yellow path scrolls. This brings the last row's newly shown child
                    // list into view.
                    handleLastPositionScroll(expandablePosition)
                    childListSize = expandableGroup.getExpandingItems(holder.layoutPosition).size
                }
                R.id.ivRedSignHF -> {
                    onExpandableClick(holder, expandableGroup, 2)
                    if (isSingleExpanded()) handleSingleExpansion(expandablePosition) else handleExpansion(
                        expandableGroup,
                        expandablePosition
                    )
                    childListSize = expandableGroup.getExpandingItems(holder.layoutPosition).size
                }
                R.id.ivGreenSignHF -> {
                    onExpandableClick(holder, expandableGroup, 3)
                    // This clears every flag on a background coroutine and refreshes later, so it
                    // is not visible at once.
                    collapseAllGroups()
                }
            }
        }
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivYellowSignHF)
            .setOnClickListener(parentClickListener)
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivRedSignHF)
            .setOnClickListener(parentClickListener)
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivGreenSignHF)
            .setOnClickListener(parentClickListener)
        return holder
    }

    private fun collapseAllGroups() {
        setExpanded(false)
    }

    private fun reverseExpandableState(expandableGroup: ExpandableType) {
        expandableGroup.isExpanded = !expandableGroup.isExpanded
    }

    /**
     * Example: lastExpandedPosition is 2 and row 5 is clicked. Group 5 flips open, group 2 is
     * closed if open, both rows rebind, and the last position becomes 5. Clicking 5 again only
     * flips 5 closed.
     */
    private fun collapseAllExcept(position: Int) {
        val expandableGroup = expandableList[position]

        reverseExpandableState(expandableGroup)
        notifyItemChanged(position)

        if (lastExpandedPosition > -1 && lastExpandedPosition != position) {
            val lastExpandedGroup = expandableList[lastExpandedPosition]
            if (lastExpandedGroup.isExpanded) {
                lastExpandedGroup.isExpanded = false
                notifyItemChanged(lastExpandedPosition)
            }
        }
        lastExpandedPosition = position
    }

    /**
     * In multi-expansion mode, handleExpansion is used instead; it flips one group and leaves the
     * others alone.
     */
    private fun handleSingleExpansion(position: Int) {
        if (expanded) collapseAllGroups() else collapseAllExcept(position)
    }

    private fun handleExpansion(expandableGroup: ExpandableType, position: Int) {
        reverseExpandableState(expandableGroup)
        notifyItemChanged(position)
    }

    private fun handleLastPositionScroll(position: Int) {
        if (position == expandableList.lastIndex)
            mParentRecyclerView?.smoothScrollToPosition(position)
    }

    override fun onBindViewHolder(holder: PVH, position: Int) {
        setupChildRecyclerView(holder, position)
    }

    //bindViewHolder in Parent adapter
    private fun setupChildRecyclerView(holder: PVH, position: Int) {
        val expandableGroup = expandableList[position]

        // A new child adapter is made on every bind, so the child list is re-read from
        // getExpandingItems each time the row is rebound.
        val adapter = ChildListAdapter(expandableGroup, position, ::onCreateChildViewHolder)
        getRecyclerView(holder.containerView)?.adapter = adapter
        clickEvent(expandableGroup, holder.containerView)

        onBindParentViewHolder(holder, expandableGroup, position)
    }

    /**
     * This is where expansion becomes visible. The toggles only change the flag and call
     * notifyItemChanged, which leads here through onBindViewHolder.
     */
    private fun clickEvent(expandableGroup: ExpandableType, containerView: View) {
        val visibility = getRecyclerView(containerView)

        visibility?.visibility =
            if (expandableGroup.isExpanded) View.VISIBLE else View.GONE
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        adapterAttached = true
        mParentRecyclerView = recyclerView
        // Any layout manager the host had is replaced with a vertical LinearLayoutManager.
        mParentRecyclerView?.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        adapterAttached = false
        mParentRecyclerView = null
    }

    /**
     * The flag is stored at once, but the groups and the UI update asynchronously through
     * applyExpansionState.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        applyExpansionState(expandableList, expanded)
    }
    fun serviceStatusUpdate(position: Int) {
        // The range includes itemCount itself. The list is not changed here, so the caller's data
        // must already reflect the removal.
        if (position in 0..itemCount)
            if (adapterAttached)
                notifyItemRemoved(position)
    }

    /**
     * The group passed on is the one whose parent row holds the swiped child row. LEFT maps to
     * status 1, RIGHT to 2, any other direction to 0.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int, extra: Any?) {
        // The swiped holder belongs to a child list, so its view's parent is the nested
        // RecyclerView. The parent adapter's holder that contains that view gives the group
        // position.
        val childRecyclerView = viewHolder.itemView.parent as? View
        val groupPosition = childRecyclerView?.let { mParentRecyclerView?.findContainingViewHolder(it)?.adapterPosition }
            ?: lastExpandedPosition
        // With no containing row and nothing expanded yet, the position is -1. The adapter then
        // only rebinds.
        if (groupPosition !in expandableList.indices) {
            notifyDataSetChanged()
            return
        }
        val expandableGroup = expandableList[groupPosition]
        when (direction) {
            ItemTouchHelper.LEFT -> {
                onSwipedChangeStatus(viewHolder, expandableGroup, position, 1)
            }
            ItemTouchHelper.RIGHT -> {
                onSwipedChangeStatus(viewHolder, expandableGroup, position, 2)
            }
            else -> {
                onSwipedChangeStatus(viewHolder, expandableGroup, position, 0)
            }
        }
        // Rebinding everything rebuilds every child adapter, so rows reflect whatever the subclass
        // changed in onSwipedChangeStatus.
        notifyDataSetChanged()
        println("Swipe Layout")
    }

    /**
     * Defaults to true, which keeps at most one group open through the click handlers. Override it
     * to return false to let groups toggle independently.
     */
    protected open fun isSingleExpanded() = true

    abstract fun onCreateParentViewHolder(parent: ViewGroup, viewType: Int): PVH

    abstract fun onCreateChildViewHolder(child: ViewGroup, viewType: Int): CVH

    abstract fun onBindChildViewHolder(childViewHolder: CVH, expandedType: ExpandedType, expandableType: ExpandableType, position: Int)

    abstract fun onBindParentViewHolder(parentViewHolder: PVH, expandableType: ExpandableType, position: Int)

    abstract fun onExpandableClick(expandableViewHolder: PVH, expandableType: ExpandableType, colorType: Int)

    abstract fun onExpandedClick(expandableViewHolder: PVH, expandedViewHolder: CVH, expandedType: ExpandedType, expandableType: ExpandableType)

    abstract fun onSwipedChangeStatus(expandableViewHolder: RecyclerView.ViewHolder, expandableType: ExpandableType, position: Int, serviceStatus: Int)

    /**
     * The flags are written on the IO dispatcher. The refresh is then posted to the main thread,
     * where adapter notifications belong, after the loop has finished. The attachment check skips
     * it if the adapter was detached meanwhile.
     */
    private fun applyExpansionState(list: List<ExpandableType>, expansionState: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            for (group in list) {
                group.isExpanded = expansionState
            }
            launch(Dispatchers.Main) {
                if (adapterAttached)
                    notifyItemRangeChanged(0, itemCount)
            }
        }
    }

    /**
     * Only direct children are searched, and the first RecyclerView found wins. A non-ViewGroup or
     * an empty layout gives null.
     */
    private fun getRecyclerView(view: View): RecyclerView? {
        if (view !is ViewGroup || view.childCount <= 0) {
            return null
        }

        view.children.forEach {
            if (it is RecyclerView) {
                return it
            }
        }
        return null
    }

    /**
     * childPosition is the parent row position and is passed to getExpandingItems. Child rows are
     * created by the outer adapter's onCreateChildViewHolder.
     */
    private inner class ChildListAdapter(private val expandableGroup: ExpandableType, private val childPosition: Int, private val onChildRowCreated: (ViewGroup, Int) -> CVH)
        : RecyclerView.Adapter<CVH>() {

        private val childList: List<ExpandedType> = expandableGroup.getExpandingItems(childPosition)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CVH {
            return onChildRowCreated.invoke(parent, viewType)
        }

        override fun getItemCount(): Int {
            return childList.size
        }

        override fun onBindViewHolder(holder: CVH, position: Int) {
            // Null entries are skipped and their rows stay unbound, which covers a nullable
            // ExpandedType.
            val expandedItem = childList[position] ?: return
            onBindChildViewHolder(holder, expandedItem, expandableGroup, position)
        }
    }

    abstract class ExpandableGroup<E> {
        /**
         * This per-group state is read by clickEvent on every bind. The click handlers,
         * collapseAllExcept and applyExpansionState write it.
         */
        var isExpanded: Boolean = false

        abstract fun getExpandingItems(position: Int): List<E>
    }

    abstract class ExpandedViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
    }

    abstract class ExpandableViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
    }

    /**
     * This affects only the orientation of each nested child list. The parent list is always
     * vertical.
     */
    enum class ExpandingDirection {
        HORIZONTAL, VERTICAL
    }
}
