/*
 * Shows a dialog that loads the labour and material take-rate rows for one order, lets the user
 * raise or lower each row's take rate by one point, and saves the edited model. onViewCreated
 * reads the order id, wires the buttons, registers the observers, attaches the adapters and then
 * requests the rows, in that order. Loaded rows go into two lists that the two adapters share. The
 * row plus and minus icons report back through onRecyclerItemClicked, which edits the row object
 * in place and recomputes its commission.
 */
package cyvirel.executive.fragments.escalationinvoice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import java.math.RoundingMode
import java.text.DecimalFormat
import org.koin.androidx.viewmodel.ext.android.viewModel

class EscalationEditTakeRate : AppCompatDialogFragment(), RecyclerItemClickListener,View.OnClickListener {
    /**
     * Order id read from the "order_id" argument; it stays empty when there are no arguments and
     * becomes null if the key is missing.
     */
    private var orderId: String? = ""
    private val leadViewModel: LeadViewModel by viewModel()
    private lateinit var editTakeRateAdapter: EditTakeRateAdapter
    private lateinit var editTakeRateMaterial:EditTakeRateMaterialAdapter
    /**
     * Stays null until a successful load returns an EditTakeRateModel, and is what Save sends.
     */
    private var editTakeRateModel: EditTakeRateModel? = null
    /**
     * Both backing lists are handed to the adapters, so onViewCreated must create them before
     * setAdapter runs.
     */
    private lateinit var editTakeRateListLabour: ArrayList<Labour>
    private lateinit var editTakeRateListMaterial:ArrayList<Material>


    override fun onResume() {
        // On each resume the window is sized to full width and content height; the dialog and its
        // window are asserted non-null here.
        val params = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params

        //to make dialog boundaries transparent
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editTakeRateListLabour = ArrayList()
        editTakeRateListMaterial=ArrayList()
        if (arguments != null) {
            orderId = arguments?.getString("order_id")
        }
        // Observers and adapters are set up before the request goes out, so the reply has an
        // observer and the lateinit adapters exist when it is handled.
        setonClickListener()
        setObserver()
        setAdapter()
        hitApi()
    }


    private fun setonClickListener() {
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
    }

    private fun hitApi() {
        // The request body holds only the order id, sent as null if the argument was missing.
        val map = HashMap<String, Any?>()
        map["order_id"] = orderId
        leadViewModel.takeRateList(map)
    }

    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rvEditTakeRateMaterial).apply {
            layoutManager = LinearLayoutManager(context)
            // Both adapters get the lists themselves, so later addAll calls and index writes only
            // need a notify call to appear.
            editTakeRateMaterial=EditTakeRateMaterialAdapter(editTakeRateListMaterial,this@EscalationEditTakeRate)
            adapter=editTakeRateMaterial
        }
        requireView().findViewById<RecyclerView>(R.id.rvLabour).apply {
            layoutManager = LinearLayoutManager(context)
            editTakeRateAdapter =
                EditTakeRateAdapter(editTakeRateListLabour, this@EscalationEditTakeRate)
            adapter = editTakeRateAdapter
        }
    }

    private fun setObserver() {

        val saveEditTakeRateResponse = leadViewModel.saveEditTakeRate()
        // On success, shows a confirmation and closes the dialog; on failure, shows the error and
        // leaves the dialog open so Save can be pressed again.
        saveEditTakeRateResponse.observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.text_taker_rate_change_success))
                    dismiss()
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        leadViewModel.getEditTakeRateLiveData().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        // A payload of another type leaves the model null, so no rows are shown
                        // and no toast appears.
                        editTakeRateModel = it as? EditTakeRateModel
                        editTakeRateModel?.run {
                            // Rows are appended, not replaced; addAll copies references, so edits
                            // to these row objects are also seen through editTakeRateModel when it
                            // is saved.
                            editTakeRateListLabour.addAll(labour)
                            editTakeRateListMaterial.addAll(materials)
                            editTakeRateAdapter.notifyDataSetChanged()
                            editTakeRateMaterial.notifyDataSetChanged()
                        }
                    } ?: run {
                        // Runs only when the success payload is null.
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.layout_edit_take_rate_dialog,
            container, false)
    }


    override fun onClick(v: View?) {
        when(v?.id){
            // The clicked view's id is compared with the ids of the buttons looked up in this
            // dialog's layout.
            requireView().findViewById<Button>(R.id.btnCancel).id->{
                dismiss()
            }
            requireView().findViewById<Button>(R.id.btnSave).id->{
                // Sends the model even before the rows have loaded, in which case it is null.
                leadViewModel.saveTakeRate(editTakeRateModel)
            }
        }
    }

    /**
     * Handles the row minus and plus icons; extra is the row object and position is its index in
     * the matching list. The commission is computed from the new rate before the rate itself
     * changes: net price times new rate over 100 times quantity, rounded up to two decimals.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when(view?.id){
            requireView().findViewById<ImageView>(R.id.ivMinus).id->{
                if (extra!=null){
                    if (extra is Material){
                       (extra as? Material)?.run{
                           // Rows at a take rate of zero are skipped, so minus cannot lower
                           // them further.
                           if (take_rate>0.0){
                               val labour_commission: String =
                                       DecimalFormat("#.##").run {
                                           roundingMode = RoundingMode.CEILING
                                           // Example: net price 1000, take rate 5 and quantity 2
                                           // give 1000 * 4 / 100 * 2 = 80, so the commission
                                           // becomes 80.0 and the rate becomes 4.
                                           format(net_price!! * ((take_rate - 1)) / 100* (quantity))
                                       }
                               material_commission =
                                       labour_commission.toDouble()
                               // The row object is edited in place; writing it back at position
                               // and notifying redraws only that row.
                               take_rate-=1.0
                               editTakeRateListMaterial[position]=extra
                               editTakeRateMaterial.notifyItemChanged(position)
                           }
                       }
                    }
                    if (extra is Labour) {
                        (extra as? Labour)?.run {
                            // Same step for labour rows, using the labour fields and the labour
                            // adapter.
                            if (takeRate > 0.0) {
                                val labour_commission: String =
                                        DecimalFormat("#.##").run {
                                            roundingMode = RoundingMode.CEILING
                                            format(netPrice!! * ((takeRate - 1)) / 100* (quantity))
                                        }
                                labourCommission = labour_commission.toDouble()
                                takeRate -= 1.0
                                editTakeRateListLabour[position] = extra
                                editTakeRateAdapter.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
            requireView().findViewById<ImageView>(R.id.ivPlus).id->{
                if (extra!=null){
                    if (extra is Material){
                        (extra as? Material)?.run{
                           // Plus is allowed from zero upward, so a row at 0 can be raised to 1.
                           if (take_rate>=0.0){

                               //Assign the material commission after calculation
                               val materialCommission: String =
                                       DecimalFormat("#.##").run {
                                           roundingMode = RoundingMode.CEILING
                                           // Example: net price 1000, take rate 5 and quantity 2
                                           // give 1000 * 6 / 100 * 2 = 120; with CEILING, a result
                                           // of 12.341 would become 12.35.
                                           format(net_price!! * ((take_rate + 1)) / 100*(quantity))
                                       }
                               material_commission =materialCommission.toDouble()

                               take_rate+=1.0
                               editTakeRateListMaterial[position]=extra
                               editTakeRateMaterial.notifyItemChanged(position)
                           }
                        }
                    }
                    if (extra is Labour){
                        (extra as? Labour)?.run{
                            // Mirrors the material plus step for labour rows.
                            if (takeRate>=0.0){
                                //Assign the labour commission after calculation
                                 val labourCommission: String =
                                        DecimalFormat("#.##").run {
                                            roundingMode = RoundingMode.CEILING
                                            format(netPrice!! * ((takeRate + 1)) / 100*(quantity))
                                        }
                                this.labourCommission = labourCommission.toDouble()

                                takeRate+=1.0
                                editTakeRateListLabour[position]=extra
                                editTakeRateAdapter.notifyItemChanged(position)
                            }
                        }
                    }
                }

            }
        }
    }


}
