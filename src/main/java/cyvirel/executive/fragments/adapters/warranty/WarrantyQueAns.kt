/*
 * Lists one question per Que and picks a view type for each item: a horizontal video strip or a
 * radio group built from the question's options. Each radio button's id is set to its option
 * index, so a checked id maps straight back into que.options. The chosen option is written into
 * que.response, so the answer survives rebinding and is restored on the next bind. The first
 * answer to a question with no response also notifies the shared RecyclerItemClickListener with
 * rootPosition, the position passed down by the parent adapter.
 */
package cyvirel.executive.fragments.adapters.warranty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.fragments.views.warranty.model.Que
import cyvirel.executive.fragments.views.warranty.model.ResponseWarranty
import cyvirel.executive.interfaces.RecyclerItemClickListener

class WarrantyQueAns(private val ques: List<Que>, val rootPosition: Int, val recyclerItemClickListener: RecyclerItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIDEO = 0
        const val RADIO = 1
    }

    // Items without videos, or with both videos and options, use the radio layout
    override fun getItemViewType(position: Int): Int {
        // Example: empty videos give RADIO; videos present with empty options give VIDEO; both
        // present give RADIO.
        if(ques[position].videos.isNullOrEmpty()) {
            return RADIO
        } else if(ques[position].options.isNullOrEmpty()) {
            return VIDEO
        }
        return RADIO
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when(viewType) {

            VIDEO -> {
                val view : LayoutInflater = LayoutInflater.from(parent.context)
                return WarrantyVideo(view.inflate(R.layout.warranty_health_card_rv_video, parent, false))
            }
            RADIO -> {
                return WarrantyHealthCardQueAns(LayoutInflater.from(parent.context).inflate(R.layout.warranty_health_card_question_ans, parent,false))
            }
            else -> {
                return WarrantyHealthCardQueAns(LayoutInflater.from(parent.context).inflate(R.layout.warranty_health_card_question_ans, parent,false))
            }
        }
    }

    override fun getItemCount(): Int {
        return ques.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemViewType only produces VIDEO and RADIO, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        when(holder.itemViewType) {
            VIDEO -> (holder as WarrantyVideo).setVideoData()
            RADIO -> (holder as WarrantyHealthCardQueAns).setRadioData()
        }
    }

    inner class WarrantyHealthCardQueAns(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setRadioData() {
            val que: Que = ques[bindingAdapterPosition]
            itemView.findViewById<TextView>(R.id.warrantyQue).text = que.que
            // Converts 16dp to pixels with rounding; at density 2.0 this gives 32.5, which
            // truncates to 32.
            val px = (16 * itemView.context.resources.displayMetrics.density + 0.5f).toInt()
            val radioGroup = itemView.findViewById<RadioGroup>(R.id.radioGroupQueAns)
            // The holder may be recycled from another question; detaching the old listener first
            // stops clearCheck and removeAllViews from firing it and writing into the previous
            // question's response.
            radioGroup.setOnCheckedChangeListener(null)
            radioGroup.clearCheck()
            radioGroup.removeAllViews()
            // Ids start at 0 and rise by one per option, so each button's id equals its option's
            // index.
            var id = 0
            que.options.forEach {
                val btn = RadioButton(itemView.context)
                btn.text = it.option
                btn.textSize = 12F
                btn.setButtonDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.btn_bg_selector))
                btn.setPadding(px, px, px, px)
                val params: RadioGroup.LayoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.MATCH_PARENT
                )
                params.setMargins(50,15,30,15)
                btn.layoutParams = params
                btn.id = id
                id++
                itemView.findViewById<RadioGroup>(R.id.radioGroupQueAns).addView(btn)
            }

            // The stored choice is restored before the new listener is attached, so restoring it
            // neither records the answer again nor notifies the listener.
            que.response?.let {
                it.position?.let{ position ->
                    if(position > -1) {
                        itemView.findViewById<RadioGroup>(R.id.radioGroupQueAns).check(
                            itemView.findViewById<RadioGroup>(
                                R.id.radioGroupQueAns
                            ).getChildAt(position).id
                        )
                    }
                }
            }

            itemView.findViewById<RadioGroup>(R.id.radioGroupQueAns).setOnCheckedChangeListener { group, checkedId ->
                val quesAns = ResponseWarranty()
                // This guards the index into options; the ids created above all fall in the range
                // 0 until options.size.
                if(checkedId < que.options.size) {
                    // Only the first answer triggers the notification; picking another option
                    // later just overwrites the response.
                    if (que.response == null)
                        recyclerItemClickListener?.onRecyclerItemClicked(
                            itemView.findViewById<RadioGroup>(
                                R.id.radioGroupQueAns
                            ), rootPosition
                        )
                    val option = que.options.get(checkedId)
                    quesAns.option = option.option
                    quesAns.point = option.point
                    quesAns.position = checkedId
                    que.response = quesAns
                }
            }
        }
    }

    inner class WarrantyVideo(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setVideoData() {
            itemView.findViewById<RecyclerView>(R.id.rvVideo).apply {
                layoutManager = LinearLayoutManager(itemView.findViewById<RecyclerView>(R.id.rvVideo).context, LinearLayoutManager.HORIZONTAL, false)
                // The video adapter receives the same listener, so video rows report through it as
                // well.
                adapter = WarrantyHCVideoAdapter(ques[bindingAdapterPosition].videos, recyclerItemClickListener)
            }

        }
    }


}
