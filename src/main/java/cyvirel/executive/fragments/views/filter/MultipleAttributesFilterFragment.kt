/*
 * Gives BaseFragment its layout and adds no behaviour of its own.
 */
package cyvirel.executive.fragments.views.filter

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment

class MultipleAttributesFilterFragment : BaseFragment() {
    override fun getFragmentLayout(): Int = R.layout.fragment_multiple_attributes_filter
}
