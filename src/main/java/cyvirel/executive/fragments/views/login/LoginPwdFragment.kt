/*
 * Handles the password step of login: the user types a password and taps the login view, which
 * sends the username (from the fragment arguments) and password through a LoginViewModel shared at
 * activity scope. setObserver must run before any click so the token result is caught; on success
 * the app module is restarted, the access token is saved under "Authorization" and the HOME
 * fragment replaces this one.
 */
package cyvirel.executive.fragments.views.login

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.App
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.LoginViewModel
import cyvirel.executive.models.login.response.AccessTokenModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LoginPwdFragment : BaseFragment() {


    private val loginViewModel by sharedViewModel<LoginViewModel>()

    /**
     * One map is kept for the fragment's life; each tap overwrites the same two keys, so repeated
     * taps send the latest values.
     */
    private var loginParams: HashMap<String, String>? = hashMapOf()


    override fun getFragmentLayout(): Int {
        return R.layout.fragment_pwd_login
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)


        setObserver()
        // The fragment itself is the click listener, so taps are routed to onClick below.
        requireView().findViewById<AppCompatTextView>(R.id.login).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login -> {
                showLoader()

                // If the "user_name" argument is missing, toString on null puts the text "null"
                // into the request.
                loginParams?.put("username", arguments?.get("user_name").toString())
                loginParams?.put("password", requireView().findViewById<AppCompatEditText>(R.id.etPassword).text.toString())

                loginViewModel.getLoginToken(loginParams)
            }
        }
    }

    private fun setObserver() {

        // Each ResultState is handled here; both branches hide the loader shown in onClick.
        loginViewModel.getLoginToken().observe(this, EventObserver {
            when(it){
                is ResultState.Success ->{

                    hideLoader()

                    (activity?.application as App).reStartModule()
                    val data = it.data
                    if (data != null) {
                        (data as? AccessTokenModel)?.let {
                            loginViewModel.putStringSharedPreference("Authorization", it.accessToken)
                            replaceFragmentUtil(activity, FragmentFactory.fragment("HOME", null), false)
                        }
                    }
                }
                is ResultState.Failure->{
                    hideLoader()
                    CommonUtils.showToast(activity!!, it.errorMessage)
                }
            }
        })

    }


}
