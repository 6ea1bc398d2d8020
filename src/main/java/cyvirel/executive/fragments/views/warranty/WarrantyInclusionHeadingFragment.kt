/*
 * Shows the warranty inclusion headings in a vertical list, taken from the WarrantyDescResponse
 * parcelable stored under "WARRANTY_DATA" in the arguments. The list is bound in onViewCreated,
 * after the base class has inflated the layout from getFragmentLayout.
 */
package cyvirel.executive.fragments.views.warranty

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.warranty.WarrantyInclusionHeadingAdapter
import cyvirel.executive.models.warranty.WarrantyDescResponse

class WarrantyInclusionHeadingFragment : BaseFragment() {
  private var warrantyInclusionAdapter: WarrantyInclusionHeadingAdapter? = null
  private var warrantyDescResponse: WarrantyDescResponse? = null
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    init()
  }

  private fun init() {
    initData()
  }

  /**
   * If the argument is absent, warrantyDescResponse stays null, the adapter is null, and the
   * RecyclerView shows nothing.
   */
  private fun initData() {
    arguments?.run {
      getParcelable<WarrantyDescResponse>("WARRANTY_DATA")?.let { warrantyDescResponse = it }
    }
    requireView().findViewById<RecyclerView>(R.id.rvWarrantyInclusion).apply {
      layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
      warrantyInclusionAdapter =
          warrantyDescResponse?.run {
            WarrantyInclusionHeadingAdapter(this.data)
          }
      adapter = warrantyInclusionAdapter
    }
  }

  override fun getFragmentLayout(): Int {
    return R.layout.fragment_warranty_inclusion
  }
}
