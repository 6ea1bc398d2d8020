/*
 * Loads a warranty's description and shows it as a tabbed pager with a sliding indicator bar under
 * the tabs. The service_id argument is sent to the warranty view model while a progress dialog
 * shows. The fragment then observes the description result: a WarrantyDescResponse builds the
 * pager, tabs and toolbar title, and a failure shows a toast. The indicator's width is read from
 * the laid-out tab bar, and each page scroll then moves the indicator's left margin.
 */
package cyvirel.executive.fragments.views.warranty

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.viewmodel.WarrantyViewModel
import cyvirel.executive.models.warranty.WarrantyDescResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import java.util.HashMap

import org.koin.androidx.viewmodel.ext.android.getViewModel

class WarrantyDescriptionFragment : BaseFragment() {

    /**
     * Resolved through Koin only on first access, which happens in initData.
     */
    private val warrantyViewModel by lazy {
        getViewModel<WarrantyViewModel>()
    }

    /**
     * key values passed from prev fragments
     * bundle keys
     */
    private var warrantyName = ""
    /**
     * Width of one tab in pixels, set only after the tab bar is laid out; until then scroll
     * callbacks compute a margin of 0.
     */
    private var indicatorWidth = 0

    override fun getFragmentLayout() = R.layout.fragment_warranty_description

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            popBackStack()
        }
    }

    /**
     * The request is sent before the observer is attached.
     */
    private fun init() {
        initData()
        setObservers()
    }

    private fun initView(warrantyDescResponse: WarrantyDescResponse) {
        // Both pages get the same response under WARRANTY_DATA. A page is added only when the
        // factory returns a fragment and its tab title is non-null, so the pager can end up with
        // zero, one or two pages.
        val adapter = OrderDetailsPagerAdapter(childFragmentManager, null)
        val bundle = Bundle()
        bundle.putParcelable("WARRANTY_DATA", warrantyDescResponse)
        val frag1 = FragmentFactory.fragment("WARRANTY_INCLUSION_FRAGMENT", bundle)
        frag1?.let { fragment -> warrantyDescResponse.tab_text_1?.let { adapter.addFragment(fragment, it) } }
        val bundle2 = Bundle()
        bundle2.putParcelable("WARRANTY_DATA", warrantyDescResponse)
        val frag2 = FragmentFactory.fragment("WARRANTY_TERMS_FRAGMENT", bundle2)
        frag2?.let { fragment -> warrantyDescResponse.tab_text_2?.let { adapter.addFragment(fragment, it) } }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab).apply {
            setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        }
        requireView().findViewById<TabLayout>(R.id.tab).apply {
            // Posting defers the measurement until the tab bar has a real width. For example, a
            // width of 1080 with 2 tabs gives an indicator width of 540, and no tabs gives 0.
            post {
                indicatorWidth = if (requireView().findViewById<TabLayout>(R.id.tab).tabCount > 0) requireView().findViewById<TabLayout>(R.id.tab).width / requireView().findViewById<TabLayout>(R.id.tab).tabCount else 0
                val indicatorParams = requireView().findViewById<View>(R.id.indicator).layoutParams as FrameLayout.LayoutParams
                indicatorParams.width = indicatorWidth
                requireView().findViewById<View>(R.id.indicator).layoutParams = indicatorParams
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val params = requireView().findViewById<View>(R.id.indicator).layoutParams as FrameLayout.LayoutParams
                // Multiply positionOffset with indicatorWidth to get translation
                val translationOffset = (positionOffset + position) * indicatorWidth
                // Example: on page 0 halfway to page 1, (0.5 + 0) * 540 sets the left margin to
                // 270 pixels.
                params.leftMargin = translationOffset.toInt()
                requireView().findViewById<View>(R.id.indicator).layoutParams = params
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // The title comes from the response, so it is only set once a successful result arrives.
        requireView().findViewById<Toolbar>(R.id.toolbar).title = warrantyDescResponse.toolbar_text
    }

    private fun initData() {
        // Hidden again once the description request returns a result.
        showCircularProgressDialog()
        arguments?.let { bundle ->
            warrantyName = bundle.getString("service_id").toString()
        }

        val map = HashMap<String, Any>()
        map["service_id"] = warrantyName

        warrantyViewModel.getWarrantyDescription(map)
    }

    private fun setObservers() {
        // Both branches hide the dialog that initData showed. On success, data that is null or not
        // a WarrantyDescResponse leaves the screen without pages.
        warrantyViewModel.getWarrantyDescriptionLiveData().observe(viewLifecycleOwner, EventObserver { it ->
            when (it) {
                is ResultState.Success -> {
                    hideCircularProgressDialog()
                    it.data?.let { data ->
                        val response = data as? WarrantyDescResponse

                        response?.let {
                            initView(response)
                        }
                    }
                }
                is ResultState.Failure -> {
                    hideCircularProgressDialog()
                    // The error text comes from the failed result as delivered.
                    CommonUtils.showToast(requireActivity(), it.errorMessage)
                }
            }
        })

    }

}
