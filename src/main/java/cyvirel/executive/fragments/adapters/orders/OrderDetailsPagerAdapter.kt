/*
 * Serves the order detail pages from two parallel lists, one of fragments and one of titles.
 * addFragment, addFragmentAtPosition and removeFragment each change both lists at the same index,
 * which keeps a title matched to its page. The pager reads pages and titles from these lists by
 * position, and only the current fragment is resumed.
 */
package cyvirel.executive.fragments.adapters.orders

import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cyvirel.executive.base.BaseFragment
import cyvirel.executive.models.orders.response.OrderModel

import java.util.ArrayList

class OrderDetailsPagerAdapter(
    fragmentManager: FragmentManager,
    val orderModel: OrderModel?
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragmentList = ArrayList<BaseFragment>()
    private val mFragmentTitleList = ArrayList<String>()

    override fun getItem(position: Int): BaseFragment {
        return mFragmentList[position]

    }

    fun addFragment(fragment: BaseFragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    /**
     * An index outside the lists throws IndexOutOfBoundsException from the first removeAt.
     */
    fun removeFragment(position: Int) {
        mFragmentList.removeAt(position)
        mFragmentTitleList.removeAt(position)
    }

    fun addFragmentAtPosition(position: Int, fragment: BaseFragment, title: String) {
        mFragmentList.add(position, fragment)
        mFragmentTitleList.add(position, title)
    }


    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Returning POSITION_NONE for every page makes the pager drop and rebuild all pages on
     * notifyDataSetChanged, so inserted or removed fragments show up at their new positions.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position];
    }

}
