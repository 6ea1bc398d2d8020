/*
 * Shows a warranty health card as an expandable list and lets the user save it as partially filled
 * or submit it as final, both through WarrantyViewModel. When the view holder is created, it reads
 * the ids from the arguments and builds the adapter over warrantyList. It then registers both
 * observers before sending the load request, so the load result always finds an observer. A load
 * result replaces the list contents in place. A save or submit result posts a WarrantyUpdate on
 * the default EventBus and pops this screen. The list the adapter shows is the same object sent as
 * response_data, so the items are saved as they are held at the moment of the click.
 */
package cyvirel.executive.fragments.views.warranty

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.warranty.WarrantyHealthCardAdapter
import cyvirel.executive.fragments.viewmodel.WarrantyViewModel
import cyvirel.executive.fragments.views.warranty.model.WarrantyModel
import cyvirel.executive.fragments.views.warranty.model.WarrantyModelRoot
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.WarrantyUpdate
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class WarrantyHealthCardFragment : BaseFragment(), View.OnClickListener, RecyclerItemClickListener {

  private val warrantyViewModel by viewModel<WarrantyViewModel>()
  /**
   * Filled from the arguments, where getInt gives 0 for a missing key, so these stay null only
   * when there are no arguments at all; they go unchanged into both the load request and the save
   * body.
   */
  private var catId: Int? = 0
  private var subCatId: Int? = 0
  private var cpmId: Int? = 0
  private var orderId: String? = ""
  private var serviceId: String? = ""
  private var name: String? = ""
  /**
   * Chooses the load request shape in hitWarrantyApi: true resumes a partially filled card by
   * category and order ids, and false loads by service id.
   */
  private var partiallyFiled: Boolean? = false
  private lateinit var warrantyHealthCardAdapter: WarrantyHealthCardAdapter
  /**
   * Created in setAdapter and shared by reference with the adapter, so setAdapter must run before
   * the observers or clicks touch it.
   */
  private lateinit var warrantyList: ArrayList<WarrantyModel>

  /**
   * Index taken from the arguments and echoed back unchanged in the posted WarrantyUpdate; the
   * position parameter of onRecyclerItemClicked shadows it.
   */
  private var position = 0

  override fun getFragmentLayout(): Int {
    return R.layout.fragment_warranty_health_card
  }

  override fun onFragmentViewHolderCreated(
    viewHolder: BaseFragmentViewHolder,
    savedInstanceState: Bundle?
  ) {
    super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
    catId = arguments?.getInt("cat_id", 0)
    position = arguments?.getInt("position", 0) ?: 0
    subCatId = arguments?.getInt("sub_cat_id", 0)
    cpmId = arguments?.getInt("cpm_id", 0)
    orderId = arguments?.getString("order_id", "")
    serviceId = arguments?.getString("service_id", "")
    name = arguments?.getString("name", "")
    partiallyFiled = arguments?.getBoolean("warranty_health_card_partially_filled", false)
    // Order matters: the observers and onClick need warrantyList and the adapter, and the
    // observers are attached before hitWarrantyApi fires.
    setAdapter()
    observeApi()
    hitWarrantyApi()
    setonClickListener()
  }

  /**
   * Adds the video player fragment over fragmentContainer, passing the clicked item's string under
   * the key "id".
   */
  private fun openVideoDialog(urlId: String) {
    val bundle = Bundle()
    bundle.putString("id", urlId)
    FragmentTransactionUtil.addFragmentUtil(
      activity,
      FragmentFactory.fragment("VIDEO_PLAYER_VIEW", bundle),
      true,
      R.id.fragmentContainer
    )
  }

  private fun setonClickListener() {
    requireView().findViewById<Button>(R.id.btnSaveWarranty).setOnClickListener(this)
    requireView().findViewById<Button>(R.id.btnSubmitWarranty).setOnClickListener(this)
    requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
    requireView().findViewById<Toolbar>(R.id.toolbar).subtitle = name
    requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
      popBackStack()
    }
  }

  @Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST"
  )
  private fun observeApi() {
    warrantyViewModel.warrantyApi.observe(this, EventObserver<ResultState> {
      // Hidden on both success and failure, so the spinner never outlives a load result.
      requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
      when (it) {
        is ResultState.Success -> {
          (it.data as? ArrayList<WarrantyModel>)?.let {
            // Clearing and refilling the same list object keeps the adapter bound to it instead of
            // swapping in a new one.
            warrantyList.clear()
            warrantyList.addAll(it)
            warrantyHealthCardAdapter.notifyItemRangeInserted(0, it.size)
          }
        }
        is ResultState.Failure -> {
          CommonUtils.showToast(activity, it.errorMessage)
          // Every failure shows its message, and error code 105 also opens the session dialog.
          if (it.errorCode == 105)
            showSessionDialog()
        }
      }
    })

    warrantyViewModel.saveAndSubmitWarrantyData().observe(this, EventObserver<ResultState> {
      // Closes the dialog that onClick opened for save or submit, whatever the outcome.
      hideCircularProgressDialog()
      when (it) {
        is ResultState.Success -> {
          (it.data as? SelectedServiceModel)?.let {
            val partiallyFilled = it.warranty_health_card_partially_filled
            val scoreCardFilled = it.score_card_filled
            val warrantyApproved = it.warranty_approved
            val warrantyScoreText = it.warranty_score_text
            val warrantyScore = it.warranty_claim_score
            // The update is posted and the screen closed only when these four fields are all
            // non-null; warrantyScoreText may be null. If any of the four is missing, the dialog
            // closes but the screen stays open with no message.
            if (partiallyFilled != null && scoreCardFilled != null && warrantyApproved != null && warrantyScore != null) {
              EventBus.getDefault()
                  .post(
                      WarrantyUpdate(
                          partiallyFilled, scoreCardFilled, warrantyApproved,
                          warrantyScore, position, warrantyScoreText
                      )
                  )
              popBackStack()
            }
          }
        }
        is ResultState.Failure -> {
          CommonUtils.showToast(activity, it.errorMessage)
          if (it.errorCode == 105)
            showSessionDialog()
        }
      }
    })
  }

  private fun hitWarrantyApi() {
    // Example: with the flag true, cat_id 3 and order_id "A1", the map carries five keys, with the
    // flag itself sent as true. With the flag false, the map holds only service_id.
    if (partiallyFiled!!) {
      val warrantyRequest = hashMapOf<String, Any?>()
      warrantyRequest["cat_id"] = catId
      warrantyRequest["sub_cat_id"] = subCatId
      warrantyRequest["cpm_id"] = cpmId
      warrantyRequest["order_id"] = orderId
      warrantyRequest["warranty_health_card_partially_filled"] = partiallyFiled
      warrantyViewModel.hitWarrantyData(warrantyRequest)
    } else {
      val warrantyRequest = hashMapOf<String, Any?>()
      warrantyRequest["service_id"] = serviceId
      warrantyViewModel.hitWarrantyData(warrantyRequest)
    }
  }

  private fun setAdapter() {
    // A fresh empty list is made on each view creation, before the adapter wraps it.
    warrantyList = arrayListOf()
    requireView().findViewById<RecyclerView>(R.id.rvWarrantyHealthCard).apply {
      layoutManager = LinearLayoutManager(requireActivity())
      warrantyHealthCardAdapter = WarrantyHealthCardAdapter(warrantyList, this@WarrantyHealthCardFragment)
      adapter = warrantyHealthCardAdapter
    }
  }

  /**
   * Submit and Save build the same WarrantyModelRoot from the stored ids and the current list,
   * differing only in the partially-filled flag (Submit false, Save true). Both answers come back
   * through the saveAndSubmitWarrantyData observer.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.btnSubmitWarranty -> {
        showCircularProgressDialog()
        val modelRoot = WarrantyModelRoot()
        modelRoot.apply {
          cat_id = catId
          sub_cat_id = subCatId
          cpm_id = cpmId
          service_id = serviceId
          order_id = orderId
          response_data = warrantyList
          warranty_health_card_partially_filled = false
        }
        warrantyViewModel.saveWarrantyData(modelRoot)
      }

      R.id.btnSaveWarranty -> {
        showCircularProgressDialog()
        val modelRoot = WarrantyModelRoot()
        modelRoot.apply {
          cat_id = catId
          sub_cat_id = subCatId
          cpm_id = cpmId
          service_id = serviceId
          order_id = orderId
          response_data = warrantyList
          warranty_health_card_partially_filled = true
        }
        warrantyViewModel.saveWarrantyData(modelRoot)
      }
    }
  }

  /**
   * A tap on ivVideo treats the item payload as a String video id. Any other tap flips that row's
   * isCollapsed flag and redraws only that row.
   */
  override fun onRecyclerItemClicked(view: View?, position: Int, `object`: Any?) {
    when (view?.id) {
      R.id.ivVideo -> {
        (`object` as String).run {
          this.let { openVideoDialog(this) }
        }
      }
      else -> {
        val value = warrantyList[position]
        value.isCollapsed = !value.isCollapsed
        warrantyHealthCardAdapter.notifyItemChanged(position)
      }
    }
  }
}
