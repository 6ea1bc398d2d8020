/*
 * Shows the metric list passed in its arguments under FLEET_LIST as a three-column grid of tiles
 * built by ClusterMetricsAdapter. onViewCreated must load the list before initAdapter runs,
 * because the adapter is built from it.
 */
package cyvirel.executive.fragments.views.newdashboard.clustermetrics

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import kotlinx.android.synthetic.main.home_metrics_fragment.view.*

class ClusterMetricsFragment:BaseFragment() {

    private lateinit var clusterMetricsAdapter: ClusterMetricsAdapter
    private lateinit var clusterMetricsModel: ArrayList<ClusterDataMetrics>

    override fun getFragmentLayout(): Int {
        return R.layout.home_metrics_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments the list stays uninitialised and initAdapter throws; a missing
        // FLEET_LIST key makes the cast throw on null.
        arguments?.let {
            clusterMetricsModel = it.getParcelableArrayList<ClusterDataMetrics>("FLEET_LIST") as ArrayList<ClusterDataMetrics>
        }
        initAdapter()
    }

    private fun initAdapter() {
        // Three spans per row, so a list of six metrics fills two rows.
        val layoutManager = GridLayoutManager(activity as Context, 3)
        clusterMetricsAdapter = ClusterMetricsAdapter(clusterMetricsModel)
        requireView().rv_cluster_metrics.layoutManager = layoutManager
        requireView().rv_cluster_metrics.adapter = clusterMetricsAdapter
    }
}
