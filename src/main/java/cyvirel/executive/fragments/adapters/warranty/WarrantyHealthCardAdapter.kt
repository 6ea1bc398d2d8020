/*
 * Shows one card per warranty system, with its icon, its title and a status line of answered or
 * unanswered questions. Each card also has a nested question list that it shows or hides. The
 * adapter also acts as the click listener for each nested WarrantySubTitleAdapter. Checkbox events
 * from it go to the outer listener, and any other event raises that row's answered count and
 * redraws the row. Taps on a card's header views send the whole WarrantyModel to the outer
 * listener.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.fragments.views.warranty.model.WarrantyModel
import cyvirel.executive.interfaces.RecyclerItemClickListener

class WarrantyHealthCardAdapter(private val warrantyList: ArrayList<WarrantyModel>,
                                val recyclerItemClickListener: RecyclerItemClickListener?) :
    RecyclerView.Adapter<WarrantyHealthCardAdapter.WarrantyHealthCardVH>(),
    RecyclerItemClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WarrantyHealthCardVH {
        return WarrantyHealthCardVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_warranty_health_card, parent, false)
        )
    }

    override fun onBindViewHolder(holder: WarrantyHealthCardVH, position: Int) {
        holder.bind(warrantyList[position])
    }

    override fun getItemCount(): Int {
        return warrantyList.size
    }

    /**
     * warrantyList is indexed by the position argument, so nested adapters must report the outer
     * row index they were built with.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when (view?.id) {
            R.id.tbCheckbox -> {
                recyclerItemClickListener?.onRecyclerItemClicked(view, position, extra)
            }
            else -> {
                val quesAns = warrantyList[position].questions_answered
                // The count only rises while it is non-null and below the total. For example, 3 of
                // 5 becomes 4 and the row is rebound, while 5 of 5 or a null count leaves
                // everything unchanged.
                if (!((warrantyList[position].total_ques_asked == quesAns) || (quesAns == null))) {
                    warrantyList[position].questions_answered = quesAns + 1
                    notifyItemChanged(position)
                }
            }
        }
    }

    inner class WarrantyHealthCardVH(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        fun bind(wrk: WarrantyModel) {
            // When isCollapsed is true, the arrow is turned 180 degrees and the question list and
            // its divider are shown; when false, both are hidden.
            if (wrk.isCollapsed) {
                itemView.findViewById<ImageView>(R.id.ivExpandable).rotation = 180F
                itemView.findViewById<RecyclerView>(R.id.rvServicesHF).isVisible = true
                itemView.findViewById<View>(R.id.view25).isVisible = true

            } else {
                itemView.findViewById<ImageView>(R.id.ivExpandable).rotation = 0F
                itemView.findViewById<RecyclerView>(R.id.rvServicesHF).isVisible = false
                itemView.findViewById<View>(R.id.view25).isVisible = false
            }

            itemView.findViewById<RecyclerView>(R.id.rvServicesHF).apply {
                layoutManager =
                    LinearLayoutManager(this.context)
                // A new nested adapter is built on each bind. It gets this outer adapter as its
                // listener and the row's bindingAdapterPosition, so its events come back through
                // onRecyclerItemClicked above.
                adapter =
                    WarrantySubTitleAdapter(wrk.ques, this@WarrantyHealthCardAdapter,
                        bindingAdapterPosition
                    )
            }

            Glide.with(itemView.findViewById<ImageView>(R.id.ivWarrantyIcon).context)
                .load(wrk.sys_icon)
                .into(itemView.findViewById<ImageView>(R.id.ivWarrantyIcon))

            itemView.findViewById<TextView>(R.id.tvWarrantyTitle).text = wrk.system

            itemView.findViewById<AppCompatTextView>(R.id.tvQuestionStatus).apply {
                // Equal counts, including both null, show the answered count in green with a check
                // icon.
                if (wrk.total_ques_asked == wrk.questions_answered) {
                    text = "${wrk.questions_answered} ${context.getString(R.string.text_que_ans)}"
                    setTextColor(ContextCompat.getColor(context, R.color.grass_green_full))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_circle__2_,
                        0,
                        0,
                        0)
                } else {
                    // The unanswered count is total minus answered, so 5 asked and 3 answered
                    // gives 2. It is computed only when both counts are known.
                    val unAns = if ((wrk.questions_answered != null) && (wrk.total_ques_asked != null))
                        wrk.total_ques_asked!! - wrk.questions_answered!!
                    else null
                    text = "${unAns} ${context.getString(R.string.text_que_not_ans)}"
                    setTextColor(ContextCompat.getColor(context, R.color.rusty_orange))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_error__2_,
                        0,
                        0,
                        0)
                }
            }


            // The arrow, the title and the icon all share this holder's onClick.
            itemView.findViewById<ImageView>(R.id.ivExpandable).setOnClickListener(this)

            itemView.findViewById<TextView>(R.id.tvWarrantyTitle).setOnClickListener(this)

            itemView.findViewById<ImageView>(R.id.ivWarrantyIcon).setOnClickListener(this)
        }

        /**
         * Passes the whole itemView, not the tapped child, so the outer listener cannot tell which
         * of the three header views was tapped. The model at layoutPosition goes with it as the
         * extra.
         */
        override fun onClick(p0: View?) {
            recyclerItemClickListener?.onRecyclerItemClicked(itemView,
                layoutPosition, warrantyList[layoutPosition])
        }
    }

}
