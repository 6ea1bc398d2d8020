/*
 * Collects a phone number and a country choice, validates them, and sends a sign-in request
 * through the shared LoginViewModel, choosing the India or Malaysia call from selectedCountry. The
 * spinner listener and checkSelectedCountry keep the stored "language" preference, the prefix
 * label and the input length limit in step with the chosen item. A tap on next runs isValidate,
 * which sets selectedCountry and countryCode, then fills signInParams and args before
 * getSignInResult starts the request. The observer registered in onViewCreated restores the
 * button, saves the country preferences on success and opens the OTP screen with args.
 */
package cyvirel.executive.fragments.views.login

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView

import cyvirel.executive.App
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.LoginViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LoginFragment : BaseFragment() {

    private val viewModel: LoginViewModel by sharedViewModel()
    private var signInParams: HashMap<String, String> = HashMap()
    /**
     * One bundle is reused across attempts and passed to the OTP screen, so later attempts
     * overwrite the number, user_name and login_type keys.
     */
    private val args = Bundle()
    private var input: String = ""
    private var selectedCountry: String = ""
    private var countryCode: String = ""
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_login
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 1 is the default. checkSelectedCountry may change it from the stored preference,
        // and the item listener is attached only after that.
        view.findViewById<AppCompatSpinner>(R.id.spinner).setSelection(1)
        // The observer is registered before the next button can start any request, so no result is
        // missed.
        setObserver()
        view.findViewById<AppCompatTextView>(R.id.next).setOnClickListener(this)
        checkSelectedCountry()
        spinnerSelectedListener()
    }

    @SuppressLint("SetTextI18n")
    private fun spinnerSelectedListener() {
        requireView().findViewById<AppCompatSpinner>(R.id.spinner).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, selectedView: View?, position: Int, id: Long) {

                val spinnerText = requireView().findViewById<AppCompatSpinner>(R.id.spinner).selectedItem.toString()

                // Item text is compared case-insensitively with the localized country names. For
                // India the field is cleared and limited to 10 characters, so an 11th typed digit
                // is dropped.
                if (spinnerText.equals(this@LoginFragment.getString(R.string.text_india), true)) {
                    selectedCountry = AppENUM.ENGLISH
                    viewModel.putStringSharedPreference("language", selectedCountry)
                    requireView().findViewById<TextView>(R.id.tvCode).text =
                            this@LoginFragment.getString(R.string.text_nine)
                    requireView().findViewById<AppCompatEditText>(R.id.emailPhone).setText("")
                    requireView().findViewById<AppCompatEditText>(R.id.emailPhone).filters = arrayOf(
                            InputFilter.LengthFilter(10)
                    )
                } else if (spinnerText.equals(
                                this@LoginFragment.getString(R.string.text_malaysia),
                                true
                        )
                ) {
                    selectedCountry = AppENUM.MALAYSIA
                    viewModel.putStringSharedPreference("language", selectedCountry)
                    requireView().findViewById<TextView>(R.id.tvCode).text =
                            this@LoginFragment.getString(R.string.text_six)
                    requireView().findViewById<AppCompatEditText>(R.id.emailPhone).setText("")
                    // An empty filter array removes the 10-character limit left by the India
                    // branch.
                    requireView().findViewById<AppCompatEditText>(R.id.emailPhone).filters = arrayOf()
                } else {
                    // Any other item, such as the select-country prompt, only resets the prefix
                    // label. selectedCountry and the filters keep their earlier values.
                    requireView().findViewById<TextView>(R.id.tvCode).text =
                            this@LoginFragment.getString(R.string.text_nine)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
    }

    private fun checkSelectedCountry() {
        // If the stored value matches neither constant, the spinner stays at the index set in
        // onViewCreated.
        selectedCountry = viewModel.getStringSharedPreference("language")
        if (selectedCountry.equals(AppENUM.ENGLISH, true)) {
            requireView().findViewById<AppCompatSpinner>(R.id.spinner).setSelection(1)
        } else if (selectedCountry.equals(AppENUM.MALAYSIA, true)) {
            requireView().findViewById<AppCompatSpinner>(R.id.spinner).setSelection(2)
        }
    }

    /**
     * type and email are only stored in args for the next screen. The request body is
     * signInParams. If selectedCountry matches neither constant, no call is made and the progress
     * bar stays visible.
     */
    private fun getSignInResult(type: String, email: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBarLogin).visibility = View.VISIBLE

        args.putString("user_name", email)
        args.putString("login_type", type)
        if (selectedCountry.equals(AppENUM.ENGLISH, true)) {
            viewModel.getSignInUser(signInParams)
        } else if (selectedCountry.equals(AppENUM.MALAYSIA, true)) {
            viewModel.getMalaysiaSignIn(signInParams)
        }
    }

    private fun setObserver() {
        viewModel.getSignInUser().observe(this, EventObserver {
            // This runs for both Success and Failure and undoes the disabled, dimmed state set in
            // onClick.
            requireView().findViewById<AppCompatTextView>(R.id.next).isEnabled = true
            requireView().findViewById<AppCompatTextView>(R.id.next).alpha = 1f
            requireView().findViewById<ProgressBar>(R.id.progressBarLogin).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null) {
                        // Exceptions from saving preferences are caught, so navigation to the OTP
                        // screen still happens.
                        try {
                            (data as? LoginModel)?.otp
                            setDataInSharedPref()
                            viewModel.putStringSharedPreference(
                                    "language", selectedCountry)

                        } catch (e: Exception) {
                        }
                    }

                    // The OTP screen receives args holding number, user_name and login_type.
                    replaceFragmentUtil(
                            activity,
                            FragmentFactory.fragment("OTP", args), true
                    )
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(requireContext(), it.errorMessage)
                }
            }
        })
    }

    private fun setDataInSharedPref() {
        viewModel.putStringSharedPreference(
                "language", selectedCountry)
        // Writes to the "CyviRel WorkForce" private preferences with a separate apply call for
        // each key. countryCode is "IN" or "MY", as set in isValidate.
        requireContext()
                .getSharedPreferences("CyviRel WorkForce", Context.MODE_PRIVATE)
                ?.edit()
                ?.putString("language_code", selectedCountry)
                ?.apply()
        requireContext()
                .getSharedPreferences("CyviRel WorkForce", Context.MODE_PRIVATE)
                ?.edit()
                ?.putString("country_code", countryCode)
                ?.apply()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.next -> {

                if (isValidate()) {
                    (activity?.application as App).reStartModule()
                    // The button is disabled and set to half opacity so repeated taps cannot start
                    // a second request before the observer restores it.
                    requireView().findViewById<AppCompatTextView>(R.id.next).isEnabled = false
                    requireView().findViewById<AppCompatTextView>(R.id.next).alpha = .5f
                    input = requireView().findViewById<AppCompatEditText>(R.id.emailPhone)?.text.toString()
                    // The typed number is sent under the "mobile" key and also stored in args as
                    // "number".
                    signInParams.put("mobile", input)
                    args.putString("number", input)
                    getSignInResult("0", input)
                }
            }
        }
    }

    /**
     * An empty field is checked first, then the prompt item. It returns true even when the text
     * matches neither country, and in that case it keeps the earlier selectedCountry and
     * countryCode.
     */
    private fun isValidate(): Boolean {
        var spinnerText = requireView().findViewById<AppCompatSpinner>(R.id.spinner).selectedItem.toString()
        if (requireView().findViewById<AppCompatEditText>(R.id.emailPhone).text.toString().isEmpty()) {
            CommonUtils.showToast(requireContext(), getString(R.string.email_phone_message))
            return false
        } else if (spinnerText.equals(getString(R.string.text_select_country), true)) {
            CommonUtils.showToast(requireContext(), getString(R.string.text_select_country))
            return false
        } else {
            if (spinnerText.equals(this@LoginFragment.getString(R.string.text_india), true)) {
                selectedCountry = AppENUM.ENGLISH
                countryCode = "IN"
            } else if (spinnerText.equals(this@LoginFragment.getString(R.string.text_malaysia), true)
            ) {
                selectedCountry = AppENUM.MALAYSIA
                countryCode = "MY"
            }
        }
        return true
    }
}
