/*
 * Shows OBD FAQ entries as expandable rows, each with a title, a question and an answer.
 * onCreateViewHolder inflates item_obdfaq, and onBindViewHolder fills each row from dataList.
 * Tapping the title or the arrow opens or closes the row's detail group. The open state is written
 * back to the model's isVisible flag, so a recycled view shows the right state when it is bound
 * again. The adapter keeps a reference to the list it is given, so the caller's changes to that
 * list show up after the adapter is notified.
 */
package cyvirel.executive.fragments.views.OBDFAQFragment

import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

import kotlinx.android.synthetic.main.item_obdfaq.view.*

class OBDFAQAdapter(
    var dataList: MutableList<OBDFAQModel>,
    val activity: FragmentActivity?,
    val itemClickListener: RecyclerItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    // The cast holds because onCreateViewHolder only ever creates OBDFAQViewHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OBDFAQViewHolder).bindOBDFAQ(dataList[position])

    }

    // attachToRoot is false because RecyclerView attaches the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_obdfaq,
                parent,
                false
            )

        return OBDFAQViewHolder(binding)

    }

    inner class OBDFAQViewHolder(binding: View) :
        RecyclerView.ViewHolder(binding) {

        fun bindOBDFAQ(item: OBDFAQModel) {

            itemView.tvDiagnosisText.text=item.question
            itemView.tvSolutionText.text=item.answer
            itemView.tvObdTitle.text=item.title

            // Only a true flag opens the row. Bind restores the state from the model, because the
            // view may have shown another item before.
            if (item.isVisible==true)
            {
                itemView.group4.visibility = View.VISIBLE
                itemView.ivDropDown.rotation = 180f
            }
            else
            {
                itemView.group4.visibility = View.GONE
                itemView.ivDropDown.rotation = 0f
            }

            // The listeners are set again on every bind so that they capture the item now bound,
            // not one from an earlier binding.
            itemView.ivDropDown.setOnClickListener {
                visibleInvisible(this,item)
            }

            itemView.tvObdTitle.setOnClickListener {
                visibleInvisible(this,item)
            }
        }

    }

    // The toggle reads the view's current visibility rather than the model flag, then updates both
    // to match. Only opening is animated; closing takes effect at once.
    private fun visibleInvisible(holder: OBDFAQViewHolder, item: OBDFAQModel) {

        if (holder.itemView.group4.visibility == View.VISIBLE)
        {
            holder.itemView.group4.visibility = View.GONE
            holder.itemView.ivDropDown.rotation = 0f
            item.isVisible = false
        }
        else{
            // The transition must start before the visibility changes so that clRoot animates the
            // change.
            TransitionManager.beginDelayedTransition(holder.itemView.clRoot)
            holder.itemView.group4.visibility = View.VISIBLE
            holder.itemView.ivDropDown.rotation = 180f
            item.isVisible = true
        }

    }

}
