/*
 * Shows a health card as an expandable list: each HealthCardParent row shows its service name with
 * green, red and yellow signs, and each HealthCardChild row below it shows a sub-service, a status
 * sign and two text fields. The base ExpandableRecyclerViewAdapter calls the create and bind
 * methods and routes parent clicks and child swipes back here. Parent clicks set one colour flag
 * and serviceStatus, and swipes rewrite a child's status. Text typed into the fields is written
 * straight into the child models. Every change lands in the shared healthCardParents list, which
 * getCurrentAllItem hands back, and each handler ends with notifyDataSetChanged so all rows rebind
 * from it.
 */
package cyvirel.executive.fragments.adapters.orders

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.HealthCardParent
import cyvirel.executive.models.orders.HealthCardParent.HealthCardChild
import cyvirel.executive.utils.ExpandableRecyclerViewAdapter
import cyvirel.executive.utils.RecyclerItemTouchHelper

/**
 *
 * Here we are getting data from HealthCardParent and HealthCardChild and in return you will get a parent and child
 *
 *<br></br>
 * This adapter will automatically bind the right data reference to their right layout
 * @param healthCardParents is a parent and child data set
 * @param itemClickListener on click item, you will get details
 * @param itemSwipeClickListener on swiped sub-service, you will get details
 *
 */
class HealthCardAdapter  constructor(
    private var healthCardParents: ArrayList<HealthCardParent>,
    private val itemClickListener: RecyclerItemClickListener,
    private val itemSwipeClickListener: RecyclerItemTouchHelper.RecyclerItemSwipeTouchHelperListener
) : ExpandableRecyclerViewAdapter<HealthCardChild, HealthCardParent, HealthCardAdapter.PViewHolder, HealthCardAdapter.CViewHolder>(
    healthCardParents,
    ExpandableRecyclerViewAdapter.ExpandingDirection.VERTICAL
) {

    /**
     * Neither holder keeps view references, so every bind looks its views up again by id.
     */
    class PViewHolder(v: View) : ExpandableRecyclerViewAdapter.ExpandableViewHolder(v)
    class CViewHolder(v: View) : ExpandableRecyclerViewAdapter.ExpandedViewHolder(v)


    /**
     * Creates the parent (service) view holder
     */
    override fun onCreateParentViewHolder(parent: ViewGroup, viewType: Int): PViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches the row itself; child rows are
         * inflated the same way.
         */
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_health_card_services,
            parent, false
        )
        return PViewHolder(view)
    }

    /**
     * Creates the child (sub-service) view holder
     */
    override fun onCreateChildViewHolder(child: ViewGroup, viewType: Int): CViewHolder {
        val view = LayoutInflater.from(child.context).inflate(
            R.layout.item_healt_card_sub_services,
            child, false
        )
        return CViewHolder(view)
    }

    /**
     * Binds the parent to its layout and tints the green, red and yellow signs by its state
     */
    override fun onBindParentViewHolder(
        parentViewHolder: PViewHolder,
        expandableType: HealthCardParent,
        position: Int
    ) {
        // Each sign gets its full colour when its flag is exactly the string "1" and its trans_
        // colour otherwise, including when the flag is null or "0". With isGreen "1", isRed "0"
        // and isYellow "0", only the green sign shows its full colour. Both branches set a filter,
        // so a recycled row never keeps the tint of the parent bound before it.
        parentViewHolder.containerView.findViewById<AppCompatTextView>(R.id.tvServicesHF).text =
            expandableType.service
        if (expandableType.isGreen == "1") parentViewHolder.itemView.findViewById<AppCompatImageView>(
            R.id.ivGreenSignHF
        ).setColorFilter(
            ContextCompat.getColor(
                parentViewHolder.containerView.context,
                R.color.colorGreen
            )
        ) else parentViewHolder.itemView.findViewById<AppCompatImageView>(
            R.id.ivGreenSignHF
        ).setColorFilter(
            ContextCompat.getColor(
                parentViewHolder.containerView.context,
                R.color.trans_green
            )
        )
        if (expandableType.isRed == "1") parentViewHolder.itemView.findViewById<AppCompatImageView>(
            R.id.ivRedSignHF
        ).setColorFilter(
            ContextCompat.getColor(
                parentViewHolder.containerView.context,
                R.color.colorRed
            )
        ) else parentViewHolder.itemView.findViewById<AppCompatImageView>(
            R.id.ivRedSignHF
        ).setColorFilter(
            ContextCompat.getColor(
                parentViewHolder.containerView.context,
                R.color.trans_red
            )
        )
        if (expandableType.isYellow == "1") parentViewHolder.itemView.findViewById<AppCompatImageView>(
            R.id.ivYellowSignHF
        ).setColorFilter(
            ContextCompat.getColor(
                parentViewHolder.containerView.context,
                R.color.colorYellow
            )
        ) else parentViewHolder.itemView.findViewById<AppCompatImageView>(
            R.id.ivYellowSignHF
        ).setColorFilter(
            ContextCompat.getColor(
                parentViewHolder.containerView.context,
                R.color.trans_yellow
            )
        )
    }

    /**
     * Binds the child to its layout and wires its text fields and click handling
     */
    override fun onBindChildViewHolder(
        childViewHolder: CViewHolder,
        expandedType: HealthCardChild,
        expandableType: HealthCardParent,
        position: Int
    ) {
        childViewHolder.containerView.findViewById<AppCompatTextView>(R.id.tvSubServicesSSHF).text =
            expandedType.subService
        // Rows are recycled: the watchers of the child bound before are removed (each field keeps
        // its watcher as its tag), and the text is filled before this bind's watchers are attached
        // below, so filling it fires none of them.
        childViewHolder.containerView.findViewById<AppCompatEditText>(R.id.etOtherSubServiceGomechReportsSSHF).apply {
            (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
        }.setText(
            expandedType.goMechReport
        )
        childViewHolder.containerView.findViewById<AppCompatEditText>(R.id.etOtherSubServiceGomechRecommSSHF).apply {
            (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
        }.setText(
            expandedType.goMechRecommends
        )
        // The group is hidden first so a recycled row that showed it for another child does not
        // keep it. It becomes visible only for a child whose isOthersEditBoxClick was set by one
        // of the click handlers below and that is then bound again.
        childViewHolder.containerView.findViewById<Group>(R.id.grpOtherSubServicesSSHF).visibility =
            View.GONE
        if (expandedType.isOthersEditBoxClick) {
            childViewHolder.containerView.findViewById<Group>(R.id.grpOtherSubServicesSSHF).visibility =
                View.VISIBLE
        }
        // Each keystroke copies the whole field text into the child model, so the model stays
        // current without any save step and getCurrentAllItem returns the typed text.
        childViewHolder.containerView.findViewById<AppCompatEditText>(R.id.etOtherSubServiceGomechReportsSSHF).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    expandedType.goMechReport = s.toString()
                }

                override fun afterTextChanged(s: Editable) {}
            }.also { childViewHolder.containerView.findViewById<AppCompatEditText>(R.id.etOtherSubServiceGomechReportsSSHF).tag = it })
        // Writes goMechRecommends the same way. The watcher is kept as the field's tag, which is
        // how the next bind of this row finds it and removes it.
        childViewHolder.containerView.findViewById<AppCompatEditText>(R.id.etOtherSubServiceGomechRecommSSHF).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    expandedType.goMechRecommends = s.toString()
                }

                override fun afterTextChanged(s: Editable) {}
            }.also { childViewHolder.containerView.findViewById<AppCompatEditText>(R.id.etOtherSubServiceGomechRecommSSHF).tag = it })
        // Status 2 shows the close sign and 1 the tick. Other statuses show neither and may attach
        // a click handler; the previous child's signs and click handler are cleared first.
        childViewHolder.containerView.findViewById<AppCompatImageView>(R.id.ivCloseSignSSHF).visibility = View.GONE
        childViewHolder.containerView.findViewById<AppCompatImageView>(R.id.ivRightSignSSHF).visibility = View.GONE
        // Clearing the listener means rows with status 1 or 2 are never clickable, even when the
        // row is recycled from a clickable one.
        childViewHolder.itemView.setOnClickListener(null)
        when (expandedType.status) {
            2 -> {
                childViewHolder.containerView.findViewById<AppCompatImageView>(R.id.ivCloseSignSSHF).visibility =
                    View.VISIBLE
                childViewHolder.containerView.findViewById<AppCompatImageView>(R.id.ivRightSignSSHF).visibility =
                    View.GONE

            }
            1 -> {
                childViewHolder.containerView.findViewById<AppCompatImageView>(R.id.ivRightSignSSHF).visibility =
                    View.VISIBLE
                childViewHolder.containerView.findViewById<AppCompatImageView>(R.id.ivCloseSignSSHF).visibility =
                    View.GONE
            }
            // The part of the id before "_" is the one-based parent position
            else -> if (expandedType.id == "7_2") {
                // Id "7_2" splits to "7", giving 7 - 1 = 6 as the position passed to the listener
                // along with the id. This test comes before the text test, so a "7_2" child with
                // the manual-entry text takes this branch.
                childViewHolder.itemView.setOnClickListener {
                    expandedType.isOthersEditBoxClick = true
                    itemClickListener.onRecyclerItemClicked(
                        childViewHolder.itemView,
                        expandedType.id!!.split("_").toTypedArray()[0].toInt() - 1,
                        expandedType.id
                    )
                }
            } else if (expandedType.subService == childViewHolder.containerView.context.getString(
                    R.string.enter_others_manually
                )
            ) {
                // Children whose text matches the enter_others_manually string report a fixed key
                // instead of their id. A null id counts as prefix "0", so the position passed is
                // -1, and an id such as "3_5" gives 2. The prefix must be an integer, or toInt
                // throws when the row is tapped.
                childViewHolder.itemView.setOnClickListener {
                    expandedType.isOthersEditBoxClick = true
                    itemClickListener.onRecyclerItemClicked(
                        childViewHolder.itemView,
                        (if (expandedType.id == null) "0" else expandedType.id!!.split(
                            "_"
                        )
                            .toTypedArray()[0]).toInt() - 1,
                        "OTHERS_TO_BE_ENTERED_MANUALLY_CHECK"
                    )
                }
            }
        }
    }

    /**
     * This does nothing; taps on children act only through the listeners set in
     * onBindChildViewHolder.
     */
    override fun onExpandedClick(
        expandableViewHolder: PViewHolder,
        expandedViewHolder: CViewHolder,
        expandedType: HealthCardChild,
        expandableType: HealthCardParent
    ) {
    }

    override fun onExpandableClick(
        expandableViewHolder: PViewHolder,
        expandableType: HealthCardParent,
        colorType: Int
    ) {
        // colorType 1 picks yellow, 2 red and 3 green. Exactly one flag becomes "1" and
        // serviceStatus takes the same number, so colorType 2 gives isRed "1" and serviceStatus 2.
        // Any other value leaves the parent unchanged, though the list is still refreshed.
        if (colorType == 1) {
            expandableType.isYellow = "1"
            expandableType.isGreen = "0"
            expandableType.isRed = "0"
            expandableType.serviceStatus = 1
        } else if (colorType == 2) {
            expandableType.isRed = "1"
            expandableType.isGreen = "0"
            expandableType.isYellow = "0"
            expandableType.serviceStatus = 2
        } else if (colorType == 3) {
            expandableType.isGreen = "1"
            expandableType.isRed = "0"
            expandableType.isYellow = "0"
            expandableType.serviceStatus = 3
        }
        // Rebinds all rows so onBindParentViewHolder retints the signs from the new flags.
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list, not a copy, so callers see every flag, status and text
     * change made through this adapter.
     */
    fun getCurrentAllItem(): ArrayList<HealthCardParent> {
        return healthCardParents
    }


    override fun onSwipedChangeStatus(
        expandableViewHolder: RecyclerView.ViewHolder,
        expandableType: HealthCardParent,
        position: Int,
        serviceStatus: Int
    ) {
        // position indexes the parent's qna list, and if qna is null nothing changes.
        // serviceStatus 1 sets the child to 2 (close sign), 2 sets it to 1 (tick), and anything
        // else sets 0. Status 0 shows no sign and lets the row take the click handlers set in
        // onBindChildViewHolder.
        when (serviceStatus) {
            1 -> {
                // Only for these two sub-service texts is the swipe listener told, with fixed
                // arguments and the matching text, before the status changes. Other sub-services
                // only change status.
                if (expandableType.qna?.get(position)?.subService == expandableViewHolder.itemView.context.getString(R.string.malfunction_lights_glowing)) {
                    itemSwipeClickListener.onSwiped(
                        expandableViewHolder,
                        4,
                        1,
                        expandableViewHolder.itemView.context.getString(R.string.malfunction_lights_glowing)
                    )
                } else if (expandableType.qna
                        ?.get(position)?.subService == expandableViewHolder.itemView.context.getString(
                        R.string.dent_scratches_body_pannel
                    )
                ) {
                    itemSwipeClickListener.onSwiped(
                        expandableViewHolder,
                        4,
                        7,
                        expandableViewHolder.itemView.context.getString(R.string.dent_scratches_body_pannel)
                    )
                }

                expandableType.qna?.get(position)?.status = 2
            }
            2 -> expandableType.qna?.get(position)?.status = 1
            else -> expandableType.qna?.get(position)?.status = 0
        }
        // Rebinds every row so the swiped child shows the sign for its new status.
        notifyDataSetChanged()
    }


}
