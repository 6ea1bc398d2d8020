/*
 * onCreate wires the views, puts a prompt row at the top of the source list, registers every
 * observer and asks for the lead sources. Searching a mobile resets carUser and fires two
 * requests: one fills carUser and the name and email fields, the other replaces previousCarList.
 * Saving validates the form. It calls addLead at once when carUser matches the typed mobile;
 * otherwise it creates the customer first and lets that observer call addLead. addLead gathers the
 * form, the fleet and the checked car into one request, and its success closes the screen. The
 * loader stays up across the create-then-add chain and is hidden by whichever result ends it.
 */
package cyvirel.executive.fragments.views.createlead

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.fragments.adapters.createorder.LeadSourceAdapter
import cyvirel.executive.fragments.views.createlead.viewmodel.CreateLeadViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.createorder.LeadSource
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Creates a lead for the fleet chosen on the home screen ("FLEET" extra). The customer is looked
 * up by mobile, with the cars already saved for that number offered for the lead; a customer not
 * found is created first, then the lead is added and the screen closes.
 */
class CreateLeadActivity : BaseActivity<CreateLeadViewModel>(), RecyclerItemClickListener {

    override val viewModel: CreateLeadViewModel by viewModel()

    /**
     * Null when the extra is missing; addLead then sends no fleet_id.
     */
    private var selectedFleet: FleetDetails? = null
    /**
     * The customer from the last search or creation; saveLead reuses it only while its mobile
     * equals the typed one.
     */
    private var carUser: CarUser? = null
    private lateinit var leadSourceList: ArrayList<LeadSource>
    private lateinit var leadSourceAdapter: LeadSourceAdapter
    /**
     * Filled only by the previous-cars result and read by addLead; each item's checked flag marks
     * the car chosen for the lead.
     */
    private val previousCarList = ArrayList<GetPreviousCarModel>()
    private lateinit var previousCarAdapter: PreviousCarAdapter

    override fun getLayout(): Int = R.layout.activity_create_lead

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlyOneBackPressToExit(true)
        selectedFleet = intent.getParcelableExtra("FLEET")
        findViewById<TextView>(R.id.tvCreateLeadFleet).text = selectedFleet?.name
        findViewById<Toolbar>(R.id.toolbarCreateLead).setNavigationOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.tvSearchUser).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvAddLead).setOnClickListener(this)

        previousCarAdapter = PreviousCarAdapter(this, previousCarList, this)
        findViewById<RecyclerView>(R.id.rvPreviousCars).apply {
            layoutManager = LinearLayoutManager(this@CreateLeadActivity)
            adapter = previousCarAdapter
        }

        // Prompt entry with id 0, as on the source step of order creation.
        leadSourceList = ArrayList()
        leadSourceList.add(LeadSource().apply {
            sourceName = getString(R.string.select_source)
            // id 0 marks this row as the prompt, and saveLead rejects a source whose id is 0.
            id = 0
        })
        leadSourceAdapter = LeadSourceAdapter(this, leadSourceList)
        findViewById<Spinner>(R.id.spinnerLeadSource).adapter = leadSourceAdapter

        // Each result LiveData is created by its getter, so the observers go before the requests.
        setObservers()
        showLoader(true)
        // The loader shown here is hidden by the lead source result, whether it succeeds or fails.
        viewModel.getLeadSourceList("CRAPP")
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvSearchUser -> searchUser()
            R.id.tvAddLead -> saveLead()
        }
    }

    /**
     * Read fresh on each call, so an edit made after a search is seen by saveLead and addLead.
     */
    private fun mobile(): String =
        findViewById<EditText>(R.id.etCreateLeadMobile).text.toString().trim()

    private fun searchUser() {
        val mobile = mobile()
        // Exactly 10 characters after trimming the ends. A number typed with a country code, or
        // with a space inside, fails here and sends nothing.
        if (mobile.length != 10) {
            CommonUtils.showToast(this, getString(R.string.error_mobile_number))
            return
        }
        // Cleared first so a customer from an earlier number is never reused while the new search
        // is pending or after it fails.
        carUser = null
        showLoader(true)
        // One loader covers both requests; only the customer result hides it.
        viewModel.getCarUserList(mobile)
        viewModel.getPreviousCars(mobile)
    }

    /**
     * A customer already found is used as is; otherwise the customer is created and the lead is
     * added when that succeeds.
     */
    private fun saveLead() {
        val name = findViewById<EditText>(R.id.etCreateLeadName).text.toString().trim()
        val source = findViewById<Spinner>(R.id.spinnerLeadSource).selectedItem as? LeadSource
        // The checks run in order, and only the first failing one is reported.
        if (mobile().length != 10) {
            CommonUtils.showToast(this, getString(R.string.error_mobile_number))
        } else if (name.isEmpty()) {
            CommonUtils.showToast(this, getString(R.string.enter_customer_name))
        } else if (source == null || source.id == 0L) {
            CommonUtils.showToast(this, getString(R.string.please_select_source))
        } else if (carUser == null || carUser?.mobile != mobile()) {
            val params = HashMap<String, Any>()
            params["name"] = name
            params["mobile"] = mobile()
            val email = findViewById<EditText>(R.id.etCreateLeadEmail).text.toString().trim()
            if (email.isNotEmpty()) params["email"] = email
            showLoader(true)
            // The loader stays up until the create result. On success that observer calls addLead,
            // which keeps it shown.
            viewModel.createUser(params)
        } else {
            addLead()
        }
    }

    private fun addLead() {
        val params = HashMap<String, Any>()
        params["name"] = findViewById<EditText>(R.id.etCreateLeadName).text.toString().trim()
        params["mobile"] = mobile()
        val email = findViewById<EditText>(R.id.etCreateLeadEmail).text.toString().trim()
        if (email.isNotEmpty()) params["email"] = email
        (findViewById<Spinner>(R.id.spinnerLeadSource).selectedItem as? LeadSource)?.id?.let {
            params["source_id"] = it
        }
        selectedFleet?.let { params["fleet_id"] = it.id }
        // Only the first checked car is sent. With none checked, the lead carries no car_id or
        // registration_no.
        previousCarList.firstOrNull { it.checked }?.let {
            params["car_id"] = it.id
            params["registration_no"] = it.registrationNo
        }
        val remark = findViewById<EditText>(R.id.etCreateLeadRemarks).text.toString().trim()
        if (remark.isNotEmpty()) params["remark"] = remark
        showLoader(true)
        viewModel.addLead(params)
    }

    private fun setObservers() {
        viewModel.getLeadSourceLveData().observe(this, EventObserver {
            showLoader(false)
            when (it) {
                is ResultState.Success -> {
                    @Suppress("UNCHECKED_CAST")
                    (it.data as? List<LeadSource>)?.let { sources ->
                        leadSourceList.addAll(sources)
                        leadSourceAdapter.updateList(leadSourceList)
                    }
                }
                is ResultState.Failure -> CommonUtils.showToast(this, it.errorMessage)
                else -> {}
            }
        })
        viewModel.getCarUserList().observe(this, EventObserver {
            showLoader(false)
            when (it) {
                is ResultState.Success -> {
                    (it.data as? CarUser)?.let { user ->
                        carUser = user
                        // Prefills the form so a found customer's name passes the name check
                        // without typing.
                        findViewById<EditText>(R.id.etCreateLeadName).setText(user.name)
                        findViewById<EditText>(R.id.etCreateLeadEmail).setText(user.email)
                    }
                }
                // A number not registered yet is created when the lead is saved.
                is ResultState.Failure -> CommonUtils.showToast(this, it.errorMessage)
                else -> {}
            }
        })
        viewModel.getPreviousCarLiveData().observe(this, EventObserver {
            // Cleared on every result, so a failed lookup also drops the previous number's cars
            // and any chosen car. This observer leaves the loader to the customer result.
            previousCarList.clear()
            if (it is ResultState.Success) {
                @Suppress("UNCHECKED_CAST")
                (it.data as? List<GetPreviousCarModel>)?.let { cars -> previousCarList.addAll(cars) }
            }
            findViewById<TextView>(R.id.tvPreviousCarTitle).visibility =
                if (previousCarList.isEmpty()) View.GONE else View.VISIBLE
            previousCarAdapter.notifyDataSetChanged()
        })
        viewModel.createUserObserver().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    // Kept even when the cast yields null; addLead does not read carUser, so the
                    // lead is still added.
                    carUser = it.data as? CarUser
                    addLead()
                }
                is ResultState.Failure -> {
                    // Only the failure and other paths hide the loader here; success hands it on
                    // to addLead.
                    showLoader(false)
                    CommonUtils.showToast(this, it.errorMessage)
                }
                else -> showLoader(false)
            }
        })
        viewModel.addLeadObserver().observe(this, EventObserver {
            showLoader(false)
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(this, "Lead created successfully")
                    // On failure the form stays filled for another try.
                    finish()
                }
                is ResultState.Failure -> CommonUtils.showToast(this, it.errorMessage)
                else -> {}
            }
        })
    }

    /**
     * A tapped car (row or radio button) becomes the only selected one.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // position is the tapped row's index; tapping row 1 of three sets the flags to false,
        // true, false.
        previousCarList.forEachIndexed { index, car -> car.checked = index == position }
        // A full refresh redraws every row, so the previously checked radio is cleared too.
        previousCarAdapter.notifyDataSetChanged()
    }
}
