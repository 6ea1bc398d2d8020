/*
 * Shows the OBD FAQ screen. It requests the FAQ list through DashboardViewModel and shows the
 * result in a RecyclerView using OBDFAQAdapter. observeData runs before init, so the observer is
 * attached before hitOBDFaqApi starts the request. Each result hides the progress bar. A success
 * replaces the list contents, and a failure shows a toast. Either way, the no-data text appears
 * when the list ends up empty.
 */
package cyvirel.executive.fragments.views.OBDFAQFragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.DashboardViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import kotlinx.android.synthetic.main.fragment_obdfaq.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OBDFAQFragment : BaseFragment(),RecyclerItemClickListener{

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_obdfaq
    }

    /**
     * sharedViewModel scopes the view model to the host activity, so other fragments of that
     * activity see the same instance.
     */
    private val dashboardViewModel by sharedViewModel<DashboardViewModel>()

    private lateinit var obdFaqAdapter: OBDFAQAdapter
    /**
     * The adapter gets this same list instance, so the clear and addAll calls in the observer
     * change what the adapter shows.
     */
    private lateinit var recyclerViewList: ArrayList<OBDFAQModel>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeData()
        init()
    }

    private fun init() {

        toolbarOBDFaq.setNavigationOnClickListener(this)

            // A toolbar keeps only one navigation listener, so this one takes effect and tapping
            // navigation pops the back stack.
            toolbarOBDFaq.setNavigationOnClickListener {
            popBackStack()
        }

        dashboardViewModel.hitOBDFaqApi()

        recyclerViewList = ArrayList()
        rvOBD.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        obdFaqAdapter =
            OBDFAQAdapter(recyclerViewList, requireActivity(), this)
        rvOBD.adapter = obdFaqAdapter

    }

    private fun observeData() {
        // The fragment is the lifecycle owner, so results are delivered only while the fragment is
        // active.
        dashboardViewModel.getObdFaq().observe(this, EventObserver { result ->
            progressBarOBD.visibility = View.GONE
            when (result) {
                is ResultState.Success -> {
                    // Null data, or data that is not a List, leaves the rows unchanged. The
                    // unchecked cast checks only that the data is a List, not the type of its
                    // elements.
                    result.data?.let { data ->
                        @Suppress("UNCHECKED_CAST")
                        (data as? List<OBDFAQModel>)?.let { list ->
                            recyclerViewList.clear()
                            recyclerViewList.addAll(list)
                            obdFaqAdapter.notifyDataSetChanged()
                            // A successful response with zero entries shows the no-data text.
                            if (recyclerViewList.isEmpty())
                            {
                                tvNoDataFoundOBD.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    // On failure, rows that were already loaded stay. The no-data text appears
                    // only if nothing had been loaded.
                    if (recyclerViewList.isEmpty())
                    {
                        tvNoDataFoundOBD.visibility = View.VISIBLE
                    }
                    CommonUtils.showToast(activity, result.errorMessage)
                }
            }
        })
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

    }

}
