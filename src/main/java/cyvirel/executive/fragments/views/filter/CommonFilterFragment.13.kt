package cyvirel.executive.fragments.views.filter

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener

class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {
    
    companion object

    /**
     * Resource id must match the layout file name exactly, spelling included.
     */
    override fun getFragmentLayout(): Int = R.layout.fragment_common_fiter


}
