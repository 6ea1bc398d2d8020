/*
 * Shows the details of one chat escalation and lets the user close it or phone the garage or the
 * customer. The fragment arguments carry a JSON escalation list, and the first entry supplies the
 * order id and reason. That id is sent to the shared ChatEscalationViewModel, and the observed
 * result fills the detail views. Closing removes the head of the list stored in shared preferences
 * under "CHAT_ESCALATION". If entries remain, this fragment is replaced by a new instance built
 * from the rest.
 */
package cyvirel.executive.fragments.views.escalationfollowup

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.google.gson.Gson

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.ChatEscalationViewModel
import cyvirel.executive.fragments.views.bottomsheets.ChatEscalationModel
import cyvirel.executive.fragments.views.bottomsheets.ChatModel
import cyvirel.executive.fragments.views.chatesc.ChatEscModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import kotlinx.android.synthetic.main.fragment_esc_followup.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class EscalationFollowUp : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * Stays empty until loadOrderId finds a non-empty list, so the request in getChatEscApi can be
     * sent with an empty id.
     */
    var orderId: String=""
    /**
     * Filled only by a successful result; the call buttons read their phone numbers from it, so
     * they fall through to the error toast until it is set.
     */
    private var chatEscModel: ChatEscModel?=null
    /**
     * Assigned from the arguments in loadOrderId and again from preferences in removeChatEsc.
     */
    private lateinit var orderIdList: ArrayList<ChatModel>

    private val chatEscalationViewModel by sharedViewModel<ChatEscalationViewModel>()
    /**
     * Raw JSON taken from the AppENUM.DATA argument.
     */
    private var jsonOrderIds=""

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_esc_followup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before getChatEscApi, which sends orderId as it stands at that moment.
        loadOrderId()
        setObserver()
        getChatEscApi()
        ivChatClose.setOnClickListener(this)
        btCallGarage.setOnClickListener(this)
        btCallCustomer.setOnClickListener(this)
    }

    private fun getChatEscApi() {
    chatEscalationViewModel.chatEscData(orderId)
    }

    private fun setObserver() {
        chatEscalationViewModel.getChatEscLiveData().observe(this, EventObserver {
            // The progress bar is hidden for both success and failure.
            progressBar4.visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    if (it.data!=null) {
                        // The safe cast leaves chatEscModel null if the data has another type, and
                        // the views below then receive null text.
                        chatEscModel=it.data as? ChatEscModel
                        tvName.text=chatEscModel?.customerName
                        // Brand "X" with model "Y" shows as "X Y".
                        tvCarName.text="${chatEscModel?.brandName} ${chatEscModel?.modelName}"
                        tvRegisteration.text=chatEscModel?.carRegNo
                        tvOrderid.text=chatEscModel?.orderId
                        tvGarageName.text=chatEscModel?.garageName
                        tvStatus.text=chatEscModel?.orderStatus
                    }
                }

                is ResultState.Failure -> {
                    hideCircularProgressDialog()
                    CommonUtils.showToast(requireContext(), it.errorMessage)
                    // Error code 105 shows the session dialog as well as the toast.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
    }

    private fun loadOrderId() {
        arguments?.let {
            // Nothing is parsed when the argument is absent, and orderIdList stays uninitialised.
            it.getString(AppENUM.DATA)?.let {
                jsonOrderIds=it
                var clsEscData=Gson().fromJson(jsonOrderIds, ChatEscalationModel::class.java)
                orderIdList=clsEscData.orderIdList
                // With an empty list, orderId stays empty and tvReason keeps its layout text.
                if (orderIdList.size>0) {
                    orderId=orderIdList.get(0).orderId
                    tvReason.text=orderIdList.get(0).description
                }
            }
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        TODO("Not yet implemented")
    }

    override fun onClick(v: View) {
        // Set when a call starts or a permission request is sent; if it is still false, the number
        // is treated as missing and a toast is shown.
        var isCallInit=false
        when(v.id){
            ivChatClose.id -> removeChatEsc()
            btCallGarage.id ->{
                chatEscModel?.let {
                    it.garageContact?.let {
                        // The runtime permission check applies only from API 23 upward; older
                        // versions call directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (activity == null || ContextCompat.checkSelfPermission(
                                    activity!!,
                                    Manifest.permission.CALL_PHONE
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                // When activity is null, nothing is requested and no toast
                                // appears, because the toast also needs activity.
                                if (activity != null) {
                                    requestPermissions(
                                        arrayOf(Manifest.permission.CALL_PHONE),
                                        PHONE_CALL
                                    )
                                    // A pending permission request counts as handled, so no error
                                    // toast follows, though no call is placed here.
                                    isCallInit=true
                                }

                            } else {
                                openCallIntent(it)
                                isCallInit=true
                            }
                        } else {
                             openCallIntent(it)
                            isCallInit=true
                        }
                    }

                }
                if (!isCallInit){
                    activity?.let {
                        CommonUtils.showToast(it, getString(R.string.error_mob_no_no_exist))
                    }
                }
            }
            btCallCustomer.id ->{
                chatEscModel?.let {
                    // Same flow as the garage branch, using the customer number.
                    it.customerPhone?.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (activity == null || ContextCompat.checkSelfPermission(
                                    activity!!,
                                    Manifest.permission.CALL_PHONE
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                if (activity != null) {
                                    requestPermissions(
                                        arrayOf(Manifest.permission.CALL_PHONE),
                                        PHONE_CALL
                                    )
                                    isCallInit=true
                                }

                            } else {
                                openCallIntent(it)
                                isCallInit=true
                            }
                        } else {
                             openCallIntent(it)
                            isCallInit=true
                        }
                    }

                }
                if (!isCallInit){
                    activity?.let {
                        CommonUtils.showToast(it, getString(R.string.error_mob_no_no_exist))
                    }
                }
            }
        }
    }

    private fun openCallIntent(phone: String) {
        try {
            // ACTION_CALL dials immediately rather than opening the dialer, which is why
            // CALL_PHONE is checked first.
            val intent = Intent(Intent.ACTION_CALL)
            // The URI is "tel:" followed by the mobile_code string resource and then the raw
            // number.
            intent.data = Uri.parse("tel:" + getString(R.string.mobile_code) + phone)
            startActivity(intent)
        } catch (e:Exception){
            CommonUtils.showToast(activity,getString(R.string.text_error_call_text))
        }
    }

    // Drops the current escalation and shows the next stored one, if any
    private fun removeChatEsc() {

        var gson = Gson()
        // The list comes from preferences rather than from this fragment's arguments, so the
        // stored list is treated as the current queue.
        var strObj:String? =
            chatEscalationViewModel.sharedPreference.getString(requireContext(), "CHAT_ESCALATION"
        )

        val objResponse: ChatEscalationModel = gson.fromJson(strObj, ChatEscalationModel::class.java)
        orderIdList=objResponse.orderIdList
        // Index 0 is the escalation on screen; for example, a stored [A, B] becomes [B].
        orderIdList.removeAt(0)
        if (orderIdList.size!=0) {
            val objGson = gson.toJson(
                ChatEscalationModel(orderIdList)
            )
            chatEscalationViewModel.sharedPreference.putString(
                requireContext(),
                "CHAT_ESCALATION",
                objGson
            )
            // This fragment is popped first, then a fresh instance is added. Its loadOrderId reads
            // the new head from the same JSON that was just saved.
            popBackStack()

            var bb: Bundle = Bundle()
            bb.putString(AppENUM.DATA, objGson)
            addFragmentUtil(
                activity,
                FragmentFactory.fragment("CHAT_ESCALATION", bb)
            )

        } else{
            // The last entry was removed, so the key is overwritten with an empty string and the
            // screen closes with no replacement.
            chatEscalationViewModel.sharedPreference.putString(requireContext(),"CHAT_ESCALATION","")
            popBackStack()
        }
    }
}
