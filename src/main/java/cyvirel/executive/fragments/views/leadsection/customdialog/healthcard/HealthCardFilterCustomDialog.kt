/*
 * Builds a dialog listing six fixed day ranges and lets the user pick one to hand back to the
 * caller. onCreate must build the model list before the adapter, since the adapter keeps that
 * list. A preset positionCurrent marks its row and becomes the adapter's starting row. The dialog
 * receives each row change from the adapter, stores the picked index in positionNext and redraws
 * the old row after a delay. The apply button reports positionNext to the outer
 * HealthCardFilterApplied with -1 as the previous index, then closes the dialog.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.healthcard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.interfaces.HealthCardFilterApplied

class HealthCardFilterCustomDialog(
    context: Context,
    val fragmentManager: FragmentManager,
    private var healthCardFilterApplied: HealthCardFilterApplied,
    private var positionCurrent: Int?,
    positionPrevious: Int?
) : Dialog(context), HealthCardFilterApplied, View.OnClickListener {

    private lateinit var healthCardFilter: ArrayList<HealthCardFilterModel>
    /**
     * A value of -1 means no row has been picked yet; the apply button returns without reporting
     * or closing while it stays -1.
     */
    private var positionNext: Int? = -1
    private lateinit var npsListAdapter: HealthCardFilterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.healthcard_custom_dialog)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        createStaticModel()
        setAdapter()
        setOnClickLister()
    }

    private fun setOnClickLister() {
        findViewById<Button>(R.id.btnApplyFilter).setOnClickListener(this)
    }

    private fun createStaticModel() {
        healthCardFilter = ArrayList()
        healthCardFilter.add(
            HealthCardFilterModel().apply {
                filterDayStrings = "7 - 15 Days"
            }
        )

        healthCardFilter.add(
            HealthCardFilterModel().apply {
                filterDayStrings = "15 - 30 Days"
            }
        )

        healthCardFilter.add(
            HealthCardFilterModel().apply {
                filterDayStrings = "30 - 45 Days"
            }
        )

        healthCardFilter.add(
            HealthCardFilterModel().apply {
                filterDayStrings = "45 - 60 Days"
            }
        )

        healthCardFilter.add(
            HealthCardFilterModel().apply {
                filterDayStrings = "60 - 75 Days"
            }
        )

        healthCardFilter.add(
            HealthCardFilterModel().apply {
                filterDayStrings = "75 - 90 Days"
            }
        )

        // A preset of null or -1 leaves every row unmarked. Any other value must be an index
        // within the six rows, or the list lookup throws.
        positionCurrent?.let {
            if(it != -1) {
                healthCardFilter[it]?.isChecked = true
                positionNext = it
            }
        }

    }

    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            npsListAdapter = HealthCardFilterAdapter(healthCardFilter, this@HealthCardFilterCustomDialog)
            this.adapter = npsListAdapter
        }
        // Seeds the adapter so that the first tap is compared against the preset row instead of
        // row 0.
        positionCurrent?.let {
            if (it > -1) npsListAdapter.setCurrentPosition(it)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            findViewById<Button>(R.id.btnApplyFilter).id -> {
                if(positionNext == -1) return
                healthCardFilterApplied.healthCardFilterApplied(-1, positionNext, healthCardFilter)
                dismiss()
            }
        }
    }

    override fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: List<HealthCardFilterModel>
    ) {
        this.positionNext = positionNext
        // When a different row was picked, or no index was given, the old row is rebound after 500
        // ms on the Handler's looper, which redraws its box from its cleared flag. When previous
        // and next match, the tapped box already shows its state, so nothing is redrawn.
        if (positionNext == null) {
            Handler().postDelayed({
                npsListAdapter.notifyItemChanged(positionPrev)
            }, 500)
        } else if (positionPrev != positionNext) {
            Handler().postDelayed({
                npsListAdapter.notifyItemChanged(positionPrev)
            }, 500)
        }
    }
}
