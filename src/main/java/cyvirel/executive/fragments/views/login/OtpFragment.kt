/*
 * Drives the OTP step of sign-in. An SMS receiver registered in onStart and unregistered in onStop
 * fills the OTP view automatically, and a text watcher enables the login view only once four
 * characters are present. Tapping login builds the request from the "number" argument and the
 * entered code and hands it to an activity-scoped SignUpViewModel. The observer set in
 * onViewCreated writes the returned profile and token into shared preferences, subscribes to a
 * per-user messaging topic, restarts the app module and relaunches MainActivity in a fresh task,
 * or shows the error text on failure.
 */
package cyvirel.executive.fragments.views.login

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.base.extension.showShortToast
import com.google.firebase.messaging.FirebaseMessaging
import com.mukesh.OtpView
import cyvirel.executive.App
import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.SignUpViewModel
import cyvirel.executive.models.login.response.LoginResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.SMSBroadcastReceiver
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OtpFragment : BaseFragment(), SMSBroadcastReceiver.OTPReceiveListener {

    /**
     * Shared at activity scope, so other fragments in the same activity see the same
     * SignUpViewModel instance.
     */
    private val signUpViewModel by sharedViewModel<SignUpViewModel>()

    private var smsBroadcastReceiver : SMSBroadcastReceiver? = null
    private var otpVerifyParams: HashMap<String, String>? = hashMapOf()


    override fun getFragmentLayout(): Int {
        return R.layout.fragment_otp_login
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate so the same receiver object is registered in onStart and
        // unregistered in onStop each time the fragment becomes visible.
        smsBroadcastReceiver = SMSBroadcastReceiver(this)


    }


    /**
     * The login view's look and enabled state follow the OTP length: for example, 3 characters
     * give alpha 0.5 and disabled, 4 give alpha 1.0 and enabled.
     */
    private fun setOtpListener() {
        requireView().findViewById<OtpView>(R.id.otp_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val otpText = view?.findViewById<OtpView>(R.id.otp_view)?.text

                // The view can be gone while text is still changing, hence the null checks before
                // touching it.
                if (view?.findViewById<OtpView>(R.id.otp_view) != null && otpText != null && otpText.length == 4) {
                    requireView().findViewById<AppCompatTextView>(R.id.login).alpha = 1.0f
                    requireView().findViewById<AppCompatTextView>(R.id.login).isEnabled = true
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.login).alpha = 0.5f
                    requireView().findViewById<AppCompatTextView>(R.id.login).isEnabled = false

                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    override fun onStart() {
        super.onStart()
        //Setup Broadcast Receiver for SMS
        val intentFilter = IntentFilter()
        // The action string comes from a resource, so the receiver only gets intents carrying that
        // action.
        intentFilter.addAction(getString(R.string.SMS_RETRIEVED_API))
        activity?.registerReceiver(smsBroadcastReceiver, intentFilter)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stops the window resizing under the keyboard on this screen; onPause sets resize mode
        // again for the screens that follow.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        setObserver()
        requireView().findViewById<AppCompatTextView>(R.id.login).setOnClickListener(this)
        setOtpListener()
    }


    override fun onPause() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onPause()

    }


    override fun onClick(v: View) {
        when (v.id) {

            R.id.login -> {
                verifyOtp()
            }
        }
    }

    /**
     * Writing the code into the view fires the text watcher, so an auto-filled 4-character code
     * enables the login view without typing.
     */
    override fun onOTPReceived(otp: String) {
        requireView().findViewById<OtpView>(R.id.otp_view).setText(otp)
    }

    override fun onOTPTimeOut() {
    }


    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so the receiver is only live while the fragment
        // is started.
        activity?.unregisterReceiver(smsBroadcastReceiver)
    }


    /**
     * The map is filled before the length check, so a rejected short code still leaves its values
     * in the map until the next tap overwrites them.
     */
    private fun verifyOtp() {

        otpVerifyParams!!.put("mobile", arguments?.get("number").toString())
        otpVerifyParams!!.put("otp", requireView().findViewById<OtpView>(R.id.otp_view).text.toString())
        otpVerifyParams!!.put("version", "1.26.1")


        // Only a 4-character code is sent; the progress bar shown here is hidden by the observer
        // whatever the result.
        if (requireView().findViewById<OtpView>(R.id.otp_view).length() == 4) {
            requireView().findViewById<ProgressBar>(R.id.progressBarOtp).visibility = View.VISIBLE
            signUpViewModel.verifyOtp(otpVerifyParams)
        } else {
            activity?.showShortToast(getString(R.string.invalidOtp))
        }
    }


    private fun setObserver() {

        signUpViewModel.getOtpVerificationStatus().observe(this, EventObserver {
            // Hidden for every result, success or failure, before the branch runs.
            requireView().findViewById<ProgressBar>(R.id.progressBarOtp).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null) {
                        (data as? LoginResponse)?.let {
                            // Optional profile fields are written only when present; name, email
                            // and mobile fall back to empty strings instead.
                            it.userType?.let { signUpViewModel.putStringSharedPreference("user_type", it) }
                            it.crType?.let { signUpViewModel.putStringSharedPreference("cr_type", it) }
                            it.isRestricted?.let { signUpViewModel.putIntSharedPreference("is_restricted", it) }
                            signUpViewModel.putLongSharedPrefrence("id", it.id!!)
                            signUpViewModel.putBooleanSharedPreference("is_login", true)
                            // The topic name is the fixed prefix followed by the user id, so each
                            // user gets a topic of their own.
                            FirebaseMessaging.getInstance().subscribeToTopic("PROD_WF_".plus(it.id))
                            signUpViewModel.putStringSharedPreference("user_name", it.name ?: "")
                            signUpViewModel.putStringSharedPreference("user_email", it.email ?: "")
                            signUpViewModel.putStringSharedPreference("user_mobile", it.mobile ?: "")
                            signUpViewModel.putStringSharedPreference("Authorization", it.accessToken?.token!!)
                        }

                        (activity?.application as App).reStartModule()
                        replaceFragmentUtil(activity, FragmentFactory.fragment("HOME", null), false)
                        activity?.let {
                            val i = Intent(it, MainActivity::class.java)
                            // NEW_TASK with CLEAR_TASK discards the current task, so Back cannot
                            // return to the login screens.
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            it.startActivity(i)
                        }
                    }

                }
                is ResultState.Failure -> {
                    // Errors are only shown as a toast; the entered code stays so the user can
                    // retry.
                    CommonUtils.showToast(requireActivity(), it.errorMessage)
                }
            }
        })
    }

}
