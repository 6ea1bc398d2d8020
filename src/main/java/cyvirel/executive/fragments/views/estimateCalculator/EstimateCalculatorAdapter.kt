/*
 * Binds each merged estimate line into one inflated row, formatting price, quantity and total to
 * two decimals. The isGarageCheck flag, changeable through setGarage, is read on every bind to
 * choose which order fills the main section. Rows already on screen keep their old content until
 * they are bound again. Clicks on the cancel icon and on the main section both go to the shared
 * RecyclerItemClickListener with the row position and the adapter's type string. Checkbox toggles
 * write "1" or "0" back into the model objects.
 */
package cyvirel.executive.fragments.views.estimateCalculator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import kotlinx.android.synthetic.main.ite_estimate_calculator.view.*
import java.text.DecimalFormat

/**
 * Lists estimate lines, each with a CyviRel order and a garage order. When isGarageCheck is
 * true, a row shows only its garage order; otherwise it shows the CyviRel order, with the
 * garage order in a collapsible section.
 */
class EstimateCalculatorAdapter(
  val dataList : List<OrderEstimateMergedModel>,
  val recyclerItemClickListener : RecyclerItemClickListener?,
  val type: String,
  var isGarageCheck : Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * When true, both checkboxes are hidden and no change listener is attached to the main checkbox.
   */
  private var isCheckBox = false

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    OrderEstimateViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(R.layout.ite_estimate_calculator, parent, false)
    )

  override fun getItemCount(): Int = dataList.size

  /**
   * The position argument is not used; bind reads layoutPosition itself.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as OrderEstimateViewHolder).bind()
  }

  inner class OrderEstimateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each holder keeps its own formatter; "0.00" always shows two decimals, so 12.5 becomes
     * "12.50" and 3 becomes "3.00".
     */
    private val precision = DecimalFormat("0.00")

    fun bind() {
      val pos = layoutPosition
      val obj = dataList[pos]
      // Inside run, garageOrder and cyviRelOrder refer to this line's properties, and the
      // listeners below capture them.
      obj?.run {
        // Holders are recycled, so the previous row's listener must be removed first; otherwise
        // setting isChecked below would fire it and write into another row's model.
        itemView.serviceCheckBox.setOnCheckedChangeListener(null)
        // Reset here because an earlier bind of this holder may have hidden the main section.
        itemView.mechWrapper.visibility = View.VISIBLE
        if (isGarageCheck) {
          // A missing garage order becomes an empty model, so the row shows blank text and 0.00
          // values instead of failing.
          val garageOrder = garageOrder ?: SelectedServiceModel()
          itemView.mechServiceName.text = garageOrder.serviceName ?: ""

          // A non-empty workDoneName wins; otherwise the name of workDoneDetail is used, or "" if
          // both are absent.
          if (garageOrder.workDoneName.isNullOrEmpty())
            itemView.mechWorkToBeDone.text = garageOrder.workDoneDetail?.name.run {
              this ?: ""
            }
          else
            itemView.mechWorkToBeDone.text = garageOrder.workDoneName ?: ""

          // Only the exact string "0" selects the settings icon; null or any other value selects
          // the labour icon.
          if (garageOrder.isLabour == "0")
            itemView.serviceIcon.setImageResource(R.mipmap.settings)
          else
            itemView.serviceIcon.setImageResource(R.drawable.ic_labor_1)

          // Any value other than "0", null included, shows as checked.
          itemView.serviceCheckBox.isChecked = garageOrder.isChecked != "0"

          // A null price falls back to 0.0 and is shown as "0.00" inside the estimate_price
          // string.
          itemView.mechPrice.text = itemView.context?.getString(
            R.string.estimate_price,
            precision.format(garageOrder.price?.toDouble() ?: 0.0)
          )
          itemView.mechQuantity.text = itemView.context?.getString(
            R.string.estimate_qty, precision.format(garageOrder.quantity?.toDouble() ?: 0.0)
          )
          itemView.mechTotal.text = itemView.context?.getString(
            R.string.estimate_total, precision.format(garageOrder.total?.toDouble() ?: 0.0)
          )

          // In garage mode the garage order is already in the main section, so the collapsible
          // section and its arrow are hidden.
          itemView.garageWrapper.visibility = View.GONE
          itemView.expandArrow.visibility = View.GONE
        } else {
          val cyviRelOrder = cyviRelOrder

          if(cyviRelOrder != null) {
            if (cyviRelOrder.workDoneName.isNullOrEmpty())
              itemView.mechWorkToBeDone.text = cyviRelOrder.workDoneDetail?.name ?: ""
            else
              itemView.mechWorkToBeDone.text = cyviRelOrder.workDoneName ?: ""
  
            if (cyviRelOrder.isLabour == "0")
              itemView.serviceIcon.setImageResource(R.mipmap.settings)
            else
              itemView.serviceIcon.setImageResource(R.mipmap.wrench)
  
            itemView.mechServiceName.text = cyviRelOrder.serviceName ?: ""
            itemView.serviceCheckBox.isChecked = cyviRelOrder.isChecked != "0"
            itemView.mechPrice.text = itemView.context?.getString(
              R.string.estimate_price,
              precision.format(cyviRelOrder.price?.toDouble() ?: 0.0)
            )
            itemView.mechQuantity.text = itemView.context?.getString(
              R.string.estimate_qty,
              precision.format(cyviRelOrder.quantity?.toDouble() ?: 0.0)
            )
            itemView.mechTotal.text = itemView.context?.getString(
              R.string.estimate_total,
              precision.format(cyviRelOrder.total?.toDouble() ?: 0.0)
            )
          } else  {
            // With no CyviRel order there is nothing for the main section to show.
            itemView.mechWrapper.visibility = View.GONE
          }
          val garageOrder = garageOrder
          if (garageOrder != null) {
            itemView.garageWrapper.visibility = View.VISIBLE
            itemView.expandArrow.visibility = View.VISIBLE

            if (garageOrder.workDoneName.isNullOrEmpty())
              itemView.workToBeDoneGar.text = garageOrder.workDoneDetail?.name ?: ""
            else
              itemView.workToBeDoneGar.text = garageOrder.workDoneName ?: ""

            if (garageOrder.isLabour == "0")
              itemView.serviceIconGar.setImageResource(R.mipmap.settings)
            else
              itemView.serviceIconGar.setImageResource(R.mipmap.wrench)

            itemView.serviceNameGar.text = garageOrder.serviceName ?: ""
            itemView.serviceCheckBoxGar.isChecked = garageOrder.isChecked != "0"
            itemView.garPrice.text = itemView.context?.getString(
              R.string.estimate_price, precision.format(garageOrder.price?.toDouble() ?: 0.0)
            )
            itemView.garQuantity.text = itemView.context?.getString(
              R.string.estimate_qty,
              precision.format(garageOrder.quantity?.toDouble() ?: 0.0)
            )
            itemView.garTotal.text = itemView.context?.getString(
              R.string.estimate_total, precision.format(garageOrder.total?.toDouble() ?: 0.0)
            )

            // With both orders, the garage section starts collapsed and the arrow opens it. With
            // only a garage order, that section is shown open and the arrow is hidden.
            if (cyviRelOrder != null) {
              itemView.garageWrapper.visibility = View.GONE
              itemView.expandArrow.visibility = View.VISIBLE
            } else {
              itemView.mechWrapper.visibility = View.GONE
              itemView.garageWrapper.visibility = View.VISIBLE
              itemView.expandArrow.visibility = View.GONE
            }
          } else {
            itemView.garageWrapper.visibility = View.GONE
            itemView.expandArrow.visibility = View.GONE
          }
        }


        // This runs after the branch above, so it applies in both modes.
        if (isCheckBox) {
          itemView.serviceCheckBox.visibility = View.GONE
          itemView.serviceCheckBoxGar.visibility = View.GONE
        } else {
          // The listener reads isGarageCheck when the box is toggled, not when the row was bound,
          // and writes to whichever order that flag selects.
          itemView.serviceCheckBox.setOnCheckedChangeListener { _, b ->
            run {
              if (isGarageCheck) {
                garageOrder?.isChecked = if (b) "1" else "0"
              } else {
                cyviRelOrder?.isChecked = if (b) "1" else "0"
              }
            }
          }
        }

        // layoutPosition is read at click time, so the callback gets the row's current position.
        itemView.ivCancel.setOnClickListener { view ->
          recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition, type)
        }

        // Toggles the garage section open and closed
        itemView.expandArrow.setOnClickListener {
          // Flips the garage section between VISIBLE and GONE on each tap.
          itemView.garageWrapper.run {
            visibility =
              if (visibility == View.VISIBLE) {
                View.GONE
              } else {
                View.VISIBLE
              }
          }
        }
        // This uses the same callback as the cancel icon; the listener can tell the two apart by
        // the view it receives.
        itemView.mechWrapper.setOnClickListener { view ->
          recyclerItemClickListener?.onRecyclerItemClicked(view, layoutPosition, type)
        }
      }
    }
  }

  /**
   * This only stores the flag and does not notify the adapter, so rows change only when they are
   * next bound.
   */
  fun setGarage(garage: Boolean) {
    isGarageCheck = garage
  }
}
