/*
 * Shows one escalated order out of a JSON list of order ids passed in the arguments, loads that
 * order's details through a shared view model, and lets the user call the garage or the customer.
 * onViewCreated parses the arguments, takes the first entry's order id, registers the observers,
 * and then requests the details. A successful result fills the text views. A customer call first
 * sends a verify request and dials once any response arrives. Closing removes the head entry from
 * the list kept in shared preferences, then either opens a fresh screen for the rest of the list
 * or clears the stored value.
 */
package cyvirel.executive.fragments.views.chatesc

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.ChatEscalationViewModel
import cyvirel.executive.fragments.views.bottomsheets.ChatEscalationModel
import cyvirel.executive.fragments.views.bottomsheets.ChatModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChatEscalation:BaseFragment(),RecyclerItemClickListener, View.OnClickListener {

    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the host activity rather than to
     * this fragment.
     */
    private val chatEscalationViewModel:ChatEscalationViewModel by sharedViewModel()
    /**
     * Set only by a successful details result; while it is null, both call buttons fall through to
     * the "number does not exist" toast.
     */
    private var chatEscModel:ChatEscModel? = null
    private var jsonOrderIds:String = ""
    /**
     * Assigned in loadOrderIds when the arguments carry DATA, and replaced in removeChatEsc by the
     * stored list.
     */
    private lateinit var orderIdList:ArrayList<ChatModel>
    /**
     * Holds the number passed to hitVerifyCallApi so the verifyCall observer can dial it after the
     * response.
     */
    private var phone = ""
    /**
     * Stays empty unless the parsed list has an entry; chatEscApi sends it unchanged.
     */
    var orderId:String = ""
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_chat_escalation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadOrderIds must run before chatEscApi so orderId is set, and the observers are
        // registered before the request so its result is caught.
        loadOrderIds()
        setObserver()
        chatEscApi()
        requireView().findViewById<ImageView>(R.id.ivChatClose).setOnClickListener(this@ChatEscalation)
        requireView().findViewById<Button>(R.id.btCallGarage).setOnClickListener(this@ChatEscalation)
        requireView().findViewById<Button>(R.id.btCallCustomer).setOnClickListener(this@ChatEscalation)
    }
    private fun chatEscApi() {
        chatEscalationViewModel.chatEscData(orderId)
    }
    private fun setObserver() {
        chatEscalationViewModel.getChatEscLiveData().observe(this, EventObserver {
            // The progress bar is hidden on every result, success or failure.
            requireView().findViewById<ProgressBar>(R.id.progressBar4).visibility=View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        chatEscModel = if (data is ChatEscModel) data else null
                        requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvName).text = chatEscModel?.customerName
                        requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvCarName).text = "${chatEscModel?.brandName} ${chatEscModel?.modelName}"
                        requireView().findViewById<TextView>(R.id.tvRegisteration).text = chatEscModel?.carRegNo
                        requireView().findViewById<TextView>(R.id.tvOrderid).text = chatEscModel?.orderId
                        requireView().findViewById<TextView>(R.id.tvGarageName).text= chatEscModel?.garageName
                        requireView().findViewById<TextView>(R.id.tvStatus).text = chatEscModel?.orderStatus
                    }
                }
                is ResultState.Failure -> {
                    hideCircularProgressDialog()
                    CommonUtils.showToast(requireContext(), it.errorMessage)
                    // Error code 105 shows the session dialog after the error toast.
                    if(it.errorCode == 105){
                        showSessionDialog()
                    }
                }
            }
        })
        chatEscalationViewModel.verifyCall().observe(this@ChatEscalation, EventObserver{
            hideCircularProgressDialog()
            // Dials before the result is inspected, so a failed verification still places the
            // call.
            openCallIntent(phone)
            when (it) {
                is ResultState.Success -> {

                }
                is ResultState.Failure -> {
                }
            }
        })
    }
    private fun loadOrderIds() {
        arguments?.let {
            it.getString(AppENUM.DATA)?.let { data ->
                jsonOrderIds = data
                val gson = Gson()
                // Gson maps the JSON onto ChatEscalationModel and keeps only its orderIdList.
                orderIdList = gson.fromJson(jsonOrderIds, ChatEscalationModel::class.java).orderIdList
                // For a list [A, B], orderId becomes A's id and the reason text shows A's
                // description; an empty list leaves both unchanged.
                if(orderIdList.size>0) {
                    orderId = orderIdList[0].orderId
                    requireView().findViewById<TextView>(R.id.tvReason).text = orderIdList[0].description
                }
            }
        }
    }
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        TODO("Not yet implemented")
    }
    override fun onClick(v: View) {
        when (v.id) {
            // Each branch looks up its view and compares ids, so the ids must be unique within
            // this layout.
            requireView().findViewById<ImageView>(R.id.ivChatClose).id -> {
                removeChatEsc()
            }
            requireView().findViewById<Button>(R.id.btCallGarage).id -> {
                chatEscModel?.garageContact?.let {
                    // From Android M on, CALL_PHONE must be granted at runtime. If it is granted,
                    // the call is placed; otherwise only a permission request with code PHONE_CALL
                    // is made, and nothing is dialed on this click.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        when {
                            activity?.let { act -> ContextCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) } == PackageManager.PERMISSION_GRANTED -> { openCallIntent(it) }
                            activity != null -> {requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), PHONE_CALL)}
                        }
                    }
                    else openCallIntent(it)
                }?:activity?.let {
                    it.getString(R.string.error_mob_no_no_exist)?.let { it1 -> CommonUtils.showToast(it, it1) }
                }
            }
            requireView().findViewById<Button>(R.id.btCallCustomer).id -> {
                // Same permission handling as the garage button, but the call goes through
                // hitVerifyCallApi instead of dialing directly.
                chatEscModel?.customerPhone?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        when {
                            activity?.let { act -> ContextCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) } == PackageManager.PERMISSION_GRANTED -> {
                                hitVerifyCallApi(it) }
                            activity != null -> {requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), PHONE_CALL)}
                        }
                    }
                    else hitVerifyCallApi(it)
                }?:activity?.let {
                    it.getString(R.string.error_mob_no_no_exist)?.let { it1 -> CommonUtils.showToast(it, it1) }
                }
            }
        }
    }
    private fun hitVerifyCallApi(phone: String) {
        this@ChatEscalation.phone = phone
        showCircularProgressDialog(getString(R.string.text_please_wait))
        // The dialer number is read from the "user_mobile" preference and may be null, which the
        // String? map values allow.
        val dialerNo = chatEscalationViewModel.sharedPreference.getString(requireContext(), "user_mobile")
        val map = HashMap<String, String?>()
        map["customer_number"] = phone
        map["dialer_no"] = dialerNo
        chatEscalationViewModel.hitVerifyCallLiveData(map)
    }
    private fun openCallIntent(phone: String){
        try {
            // Builds a tel: URI of the mobile_code string followed by the number. ACTION_CALL
            // dials without showing the dialer.
            val intent = Intent(Intent.ACTION_CALL).apply { data = Uri.parse("tel:${getString(R.string.mobile_code)}${phone}") }
            startActivity(intent)
        }catch (e:Exception){
            CommonUtils.showToast(activity, getString(R.string.text_error_call_text))
        }
    }
    //Remove Chat Esc or Load next
    private fun removeChatEsc(){
        val gson = Gson()
        val dataJson = chatEscalationViewModel.sharedPreference.getString(requireContext(), "CHAT_ESCALATION")
        // A type-34 popup stores its order ids under ESCALATION_POPUP, not CHAT_ESCALATION: with
        // nothing stored, the list this screen was given (loadOrderIds) stands in.
        val chatEscalationModel = gson.fromJson(dataJson, ChatEscalationModel::class.java) ?: ChatEscalationModel(orderIdList)
        orderIdList = chatEscalationModel.orderIdList
        // Drops the head entry, which is the one on screen, from the stored list (or, with nothing
        // stored, from the given one). An empty list makes removeAt(0) throw.
        orderIdList.removeAt(0)
        // Example: a stored list [A, B, C] becomes [B, C] and is saved. This screen is popped, and
        // a fragment from FragmentFactory for "CHAT_ESCALATION" is added with that JSON, so B is
        // shown next.
        if(orderIdList.size!=0){
            val data = gson.toJson(ChatEscalationModel(orderIdList))
            chatEscalationViewModel.sharedPreference.putString(requireContext(), "CHAT_ESCALATION", data)
            popBackStack()
            // The list JSON is placed under AppENUM.DATA, the key loadOrderIds reads.
            val frag = FragmentFactory.fragment("CHAT_ESCALATION", Bundle().apply { putString(AppENUM.DATA, data) })
            addFragmentUtil(activity, frag)
        }
        else{
            // Stores an empty string once the list runs out. Gson parses an empty string to null,
            // so the next close takes the fallback path.
            chatEscalationViewModel.sharedPreference.putString(requireContext(), "CHAT_ESCALATION", "")
            popBackStack()
        }
    }
}
