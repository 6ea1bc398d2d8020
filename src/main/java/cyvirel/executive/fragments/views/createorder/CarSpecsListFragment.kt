/*
 * Shows a dialog listing one car's specs. It displays the "car_name" argument as a title, parses
 * the "specs_List" argument from JSON into Spect objects, and lists them through
 * CarSpecsListAdapter in a vertical RecyclerView. The dialog closes when Okay is tapped.
 */
package cyvirel.executive.fragments.views.createorder

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.createorder.CarSpecsListAdapter
import cyvirel.executive.models.orders.response.Spect

class CarSpecsListFragment : BaseFragment() {

    private lateinit var specsList: ArrayList<Spect>
    private lateinit var carSpecsListAdapter: CarSpecsListAdapter

    override fun getFragmentLayout(): Int = R.layout.fragment_car_specs

    override fun onResume() {
        super.onResume()
        // The window is widened to full width here because it exists only once the dialog is
        // showing. This requires the fragment to be shown as a dialog, or the !! throws.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onFragmentViewHolderCreated(baseFragmentViewHolder: BaseFragmentViewHolder, bundle: Bundle?) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, bundle)
        initializeViews()
    }

    private fun initializeViews() {
        requireView().findViewById<TextView>(R.id.carName).setText(arguments?.getString("car_name"))

        val btn_okay = requireView().findViewById<AppCompatButton>(R.id.okayButton)
        btn_okay.setOnClickListener { dismiss() }

        val gson = Gson()
        // The TypeToken keeps the element type, so Gson builds Spect objects instead of generic
        // maps.
        val type = object : TypeToken<List<Spect>>() {}.getType()
        // "specs_List" must hold a JSON array of Spect objects.
        specsList = gson.fromJson(arguments?.getString("specs_List"), type)

        carSpecsListAdapter = CarSpecsListAdapter(specsList)

        val carSpectList = requireView().findViewById<RecyclerView>(R.id.carSpectList)
        val layoutManager = LinearLayoutManager(activity)
        carSpectList.layoutManager = layoutManager
        carSpectList.adapter = carSpecsListAdapter
    }
}
