/*
 * Supplies pages to a ViewPager from a list of fragments filled by addFragment, with only the
 * current page resumed.
 */
package cyvirel.executive.fragments.views.newdashboard.clustermetrics

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cyvirel.executive.base.BaseFragment

class ClusterViewPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val mFragmentList: ArrayList<BaseFragment> = ArrayList()

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Returns the stored instance itself, so each position keeps the same fragment object.
     */
    override fun getItem(position:Int):Fragment{
        return mFragmentList[position]
    }

    fun addFragment(fragment: BaseFragment){
        mFragmentList.add(fragment)

    }

    fun removeFragment(){
        // Removing the list's own elements empties it, so getCount returns 0 afterwards.
        mFragmentList.removeAll(mFragmentList)
    }


}
