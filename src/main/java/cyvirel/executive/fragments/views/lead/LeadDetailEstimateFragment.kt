/*
 * Supplies only the estimate-detail layout resource and adds no behaviour of its own.
 */
package cyvirel.executive.fragments.views.lead

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment

class LeadDetailEstimateFragment : BaseFragment() {
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_estimate_detail
    }
}
