/*
 * Shows a dialog of users with a search bar, and reports the tapped user over the default EventBus
 * as a UserEvent. onActivityCreated builds the adapter, attaches the observers, and then asks one
 * of the activity-scoped view models for users, chosen from the arguments. Both observers append
 * to two lists: userList keeps everything fetched, and recyclerViewList is what the adapter shows.
 * Each search refilters userList from scratch, and clearing the search puts the full list back.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.UserListAdapter
import cyvirel.executive.fragments.viewmodel.HomeViewModel
import cyvirel.executive.fragments.viewmodel.UserListViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.UserEvent
import cyvirel.executive.models.home.response.UserDetail
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CollectionsUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class UserListFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * Koin's sharedViewModel resolves these against the host activity, so they are shared with the
     * other fragments of that activity
     */
    private val viewModel: UserListViewModel by sharedViewModel()
    private val homeViewModel: HomeViewModel by sharedViewModel()
    private lateinit var userListAdapter: UserListAdapter
    /**
     * Every user received so far, kept unfiltered as the source for each search
     */
    private lateinit var userList: ArrayList<UserDetail>
    /**
     * The adapter's initial backing list, later replaced by the lists passed through updateList
     */
    private lateinit var recyclerViewList: ArrayList<UserDetail>

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_common_dialogue
    }

    override fun onResume() {
        super.onResume()
        // Fills the width but wraps the height to the content; the !! calls throw if there is no
        // dialog or window here
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        userList = ArrayList()
        recyclerViewList = ArrayList()
        userListAdapter = UserListAdapter(recyclerViewList, this)
        this.requireView().findViewById<RecyclerView>(R.id.commonListRv).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = userListAdapter
        }
        setObserver()
        // The sources exclude each other. "INSURANCE_SALESMAN_LIST" must equal that exact text,
        // and "CE_CR_FLAG" must be the Boolean true; a missing key reads as null and fails both
        // tests. Every other case loads "CR" users
        if (arguments?.get("INSURANCE_SALESMAN_LIST") == "Insurance Salesman") {
            viewModel.getUserList("Insurance Salesman")
        } else if (arguments?.get("CE_CR_FLAG") == true) {
            arguments?.let {
                // getInt gives 0 when "CE_CR_USER_TYPE" is missing, so the request is then sent as
                // "0"
                homeViewModel.getAllGroundInsurance(it.getInt("CE_CR_USER_TYPE").toString())
            }
        } else {
            viewModel.getUserList("CR")
        }
        setEventListeners()
    }

    private fun setObserver() {
        viewModel.getUserListLiveData().observe(this, Observer {
            // An empty result is ignored; a non-empty one is appended rather than replacing, so
            // repeated emissions accumulate
            if (it.isNotEmpty()) {
                userList.addAll(it)
                recyclerViewList.addAll(it)
                userListAdapter.notifyDataSetChanged()
            }
        })
        // The CE/CR users fetched for CE_CR_FLAG, added to the list as the users above are
        homeViewModel.groundInsuranceLiveData.observe(this, EventObserver {
            // Only a Success whose data is a List counts; other states return without touching the
            // lists. Non-CrData elements are dropped, and crId becomes a Long, with 0 for an
            // absent or non-numeric id: "42" gives 42, "A7" gives 0
            val users = ((it as? ResultState.Success)?.data as? List<*>)?.filterIsInstance<CrData>()
                ?.map { cr -> UserDetail(cr.crId?.toLongOrNull() ?: 0, cr.name, cr.type) } ?: return@EventObserver
            userList.addAll(users)
            recyclerViewList.addAll(users)
            userListAdapter.notifyDataSetChanged()
        })
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, data: Any?) {
        data?.let {
            // Any non-null item closes the dialog; only a UserDetail then posts an event, labelled
            // with the user_list string
            dismiss()
            (data as? UserDetail)?.let {
                EventBus.getDefault()
                    .post(UserEvent(getString(R.string.user_list), it.id, it.name))
            }
        }
    }

    private fun setEventListeners() {
        this.requireView().findViewById<AppCompatEditText>(R.id.commonSearchBar).requestFocus()
        // A tap on the right-hand icon clears the search text, or closes the dialog when it is already empty
        this.requireView().findViewById<AppCompatEditText>(R.id.commonSearchBar).setOnTouchListener(View.OnTouchListener { _, event ->
            if (event.action === MotionEvent.ACTION_UP) {
                // compoundDrawables[2] is the right-hand drawable, so the hit zone is its width
                // measured in from the field's right edge. With right at 1000 and a 48-pixel icon,
                // a release at rawX 952 or more counts
                if (event.rawX >= (this.requireView().findViewById<AppCompatEditText>(R.id.commonSearchBar).right - this.requireView().findViewById<AppCompatEditText>(
                        R.id.commonSearchBar)
                        .compoundDrawables[2].getBounds().width())
                ) {
                    if (this.requireView().findViewById<AppCompatEditText>(R.id.commonSearchBar).text.toString().isNotEmpty()) {
                        this.requireView().findViewById<AppCompatEditText>(R.id.commonSearchBar).setText("")
                        // Puts the full list back on screen; the setText above also fires
                        // afterTextChanged
                        recyclerViewList = userList
                        userListAdapter.updateList(recyclerViewList)
                    } else {
                        dismiss()
                    }
                    // Returning true consumes the release, so the field's own touch handling does
                    // not run; any other touch returns false and behaves as usual
                    return@OnTouchListener true
                }
            }
            false
        })
        this.requireView().findViewById<AppCompatEditText>(R.id.commonSearchBar).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Filtering always starts from the full userList, so deleting characters widens
                // the results again
                recyclerViewList = CollectionsUtil.filterUserList(p0.toString(), userList)
                userListAdapter.updateList(recyclerViewList)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        // Hides the soft keyboard whenever the search bar loses focus
        this.requireView().findViewById<AppCompatEditText>(R.id.commonSearchBar).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) CommonUtils.hideKeyboard(activity)
        }
    }
}
