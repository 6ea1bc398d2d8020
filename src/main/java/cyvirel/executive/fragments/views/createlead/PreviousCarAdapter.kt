/*
 * Shows a list of previous cars, one row each, and reports taps back through an optional
 * RecyclerItemClickListener. The adapter keeps the list it is given; each row's view holder reads
 * its entry by position when bound. A bind fills the optional text, the radio button state, the
 * car name and the image. Selection is not changed here: clicks only pass the view and position to
 * the listener, and the radio button then shows whatever `checked` holds at the next bind.
 */
package cyvirel.executive.fragments.views.createlead

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener

import java.util.ArrayList

class PreviousCarAdapter(
    val context: FragmentActivity,
     private var leadTypeList: ArrayList<GetPreviousCarModel>,
    val recyclerItemClickListener: RecyclerItemClickListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.previous_car_list, parent, false)
        return PreviousCarViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PreviousCarViewHolder).bindOrder()
    }

    override fun getItemCount(): Int {
        return leadTypeList.size
    }

    inner class PreviousCarViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {

        fun bindOrder() {
            // Rows are recycled, so both branches set visibility. Without the VISIBLE call, a row
            // that once hid its label would stay hidden for an entry that has text.
            if (leadTypeList.get(adapterPosition).amcText.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.tvMiles).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.tvMiles).text =  leadTypeList.get(adapterPosition).amcText
                itemView.findViewById<TextView>(R.id.tvMiles).visibility = View.VISIBLE
            }

            // The row and its radio button each get a listener because the button takes its own
            // clicks. Either tap reports the same position, and the listener is skipped when null.
            itemView.setOnClickListener { view ->
                recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition)
            }
            itemView.findViewById<RadioButton>(R.id.radioButton).setOnClickListener { view ->
                recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition)
            }
            // The state comes from the model rather than from the previous bind, so a recycled row
            // does not keep another entry's check.
            itemView.findViewById<RadioButton>(R.id.radioButton).isChecked=leadTypeList[adapterPosition].checked
            val leadTypeModel = leadTypeList[adapterPosition]
            // The name joins brand, model and type with single spaces, for example "A", "B", "C"
            // giving "A B C".
            itemView.findViewById<TextView>(R.id.tvCarName).text =
                leadTypeModel.carTbl.brand.name + " " + leadTypeModel.carTbl.model.name + " " + leadTypeModel.carTbl.type.name

            // Glide shows the placeholder drawable until the image at the model's path loads into
            // the row's ImageView.
            Glide.with(context)
                .load(leadTypeList[adapterPosition].carTbl.model.imagePath)
                .placeholder(R.drawable.logo_new_02)
                .into(itemView.findViewById<ImageView>(R.id.ivPreviousCarImage))
        }
    }
}
