/*
 * Registers the result observer before wiring the toolbar back arrow and the sign-up button.
 * signUp validates the form, builds the request map and shows the progress bar. The observer hides
 * the bar on every result and, on success, swaps this screen for the login screen.
 */
package cyvirel.executive.fragments.views.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.SignUpViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Registers a new user by name, mobile and email (v1/oauth/customer/sign_up); once registered the
 * user logs in with that mobile on the login screen.
 */
class SignUpFragment : BaseFragment() {

    /**
     * Scoped to the host activity rather than this fragment, so it outlives the fragment.
     */
    private val signUpViewModel by sharedViewModel<SignUpViewModel>()

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_sign_up
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // The getter creates the LiveData the request posts to, so it is observed first.
        setObserver()
        requireView().findViewById<Toolbar>(R.id.toolbarSignUp)
            .setNavigationOnClickListener { popBackStack() }
        requireView().findViewById<AppCompatTextView>(R.id.signUp).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.signUp -> signUp()
        }
    }

    private fun signUp() {
        val name = requireView().findViewById<EditText>(R.id.etSignUpName).text.toString().trim()
        val mobile = requireView().findViewById<EditText>(R.id.etSignUpMobile).text.toString().trim()
        val email = requireView().findViewById<EditText>(R.id.etSignUpEmail).text.toString().trim()
        // Name is checked before mobile, and only the first failing check is shown.
        if (name.isEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.enter_customer_name))
        } else if (mobile.length != 10) {
            CommonUtils.showToast(activity, getString(R.string.error_mobile_number))
        } else {
            val params = HashMap<String, Any>()
            params["name"] = name
            params["mobile"] = mobile
            // A blank email is left out of the request rather than sent empty.
            if (email.isNotEmpty()) {
                params["email"] = email
            }
            requireView().findViewById<ProgressBar>(R.id.progressBarSignUp).visibility = View.VISIBLE
            signUpViewModel.userSignUp(params)
        }
    }

    private fun setObserver() {
        signUpViewModel.userSignUp().observe(this, EventObserver {
            // Every result first hides the progress bar shown in signUp, whatever its outcome.
            requireView().findViewById<ProgressBar>(R.id.progressBarSignUp).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, "Signed up successfully, please log in")
                    // Replaces this screen with the login one, built by FragmentFactory with no
                    // arguments, so the mobile is not carried over.
                    replaceFragmentUtil(activity, FragmentFactory.fragment("LOGIN", null), false)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
                else -> {}
            }
        })
    }
}
