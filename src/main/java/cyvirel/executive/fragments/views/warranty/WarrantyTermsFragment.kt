/*
 * Shows the warranty terms in a vertical list, built from the WarrantyDescResponse parcelable
 * stored under "WARRANTY_DATA" in the arguments. Binding happens in onViewCreated, once the layout
 * from getFragmentLayout exists.
 */
package cyvirel.executive.fragments.views.warranty

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.warranty.WarrantyTermsAdapter
import cyvirel.executive.models.warranty.WarrantyDescResponse

class WarrantyTermsFragment : BaseFragment(), View.OnClickListener {
  private var warrantyTermsAdapter: WarrantyTermsAdapter? = null
  private var warrantyDescResponse: WarrantyDescResponse? = null
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    init()
  }

  private fun init() {
    initData()
  }

  /**
   * A missing argument leaves warrantyDescResponse null, so no adapter is created and the list
   * stays empty instead of failing.
   */
  private fun initData() {
    arguments?.run {
      getParcelable<WarrantyDescResponse>("WARRANTY_DATA")?.let { warrantyDescResponse = it }
    }
    requireView().findViewById<RecyclerView>(R.id.rvWarrantyTerms).apply {
      layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
      warrantyTermsAdapter =
          warrantyDescResponse?.run {
            WarrantyTermsAdapter(this.data)
          }
      adapter = warrantyTermsAdapter
    }
  }

  override fun getFragmentLayout(): Int {
    return R.layout.fragment_warranty_terms
  }

  override fun onClick(v: View) {

  }
}
