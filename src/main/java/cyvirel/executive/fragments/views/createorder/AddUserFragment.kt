/*
 * Collects a car user's name, phone and email in a dialog, then hands the result on through the
 * default EventBus as a UserAddedEvent carrying a CarUser, and closes. The fields are first filled
 * from the fragment arguments: a "mobile" string, then a "leadModel" parcelable that takes
 * priority when present. Click listeners are attached once the view holder exists, because every
 * lookup goes through requireView().
 */
package cyvirel.executive.fragments.views.createorder

import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.eventbus.UserAddedEvent
import cyvirel.executive.models.lead.LeadModel

import org.greenrobot.eventbus.EventBus

class AddUserFragment :
    BaseFragment() {

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the dialog window spans the full width, while its height follows
        // the content.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onFragmentViewHolderCreated(
            viewHolder: BaseFragmentViewHolder,
            savedInstanceState: Bundle?
    ) {
        setEventListeners()

        // Arguments must be set, or the !! throws; a missing "mobile" key leaves the field empty.
        requireView().findViewById<TextInputLayout>(R.id.userPhone).editText?.setText(arguments!!.getString("mobile") ?: "")

        // A lead model overwrites the phone set above and also fills in the name and email.
        if (arguments!!.getParcelable<LeadModel>("leadModel") != null) {
            val model: LeadModel? = arguments!!.getParcelable("leadModel")
            requireView().findViewById<TextInputLayout>(R.id.userName).editText?.setText(model?.name)
            requireView().findViewById<TextInputLayout>(R.id.userPhone).editText?.setText(model?.mobile)
            requireView().findViewById<TextInputLayout>(R.id.userEmail).editText?.setText(model?.email)
        }
    }

    private fun setEventListeners() {
        requireView().findViewById<AppCompatButton>(R.id.closeAddUserFragment).setOnClickListener {
            this@AddUserFragment.dismiss()
        }

        requireView().findViewById<AppCompatButton>(R.id.createOrderAddUser).setOnClickListener {
            if (requireView().findViewById<TextInputLayout>(R.id.userName).editText?.text?.isEmpty()!!)
                requireView().findViewById<TextInputLayout>(R.id.userName).error = "Enter name"

            // The length is counted after trimming only the ends, so "98765 432" counts as 9
            // characters and gets the error.
            if (requireView().findViewById<TextInputLayout>(R.id.userPhone).editText?.text?.toString()?.trim()?.length!! < 10)
                requireView().findViewById<TextInputLayout>(R.id.userPhone).error = "Enter phone"

            // Only continue with a phone number of at least 10 characters
            if (requireView().findViewById<TextInputLayout>(R.id.userPhone).editText?.text?.toString()?.trim()?.isEmpty()!! ||
                requireView().findViewById<TextInputLayout>(R.id.userPhone).editText?.text?.toString()?.trim()?.length!! < 10)
                return@setOnClickListener

            // An empty name stops here without posting. Both error messages can show on a single
            // tap.
            if (requireView().findViewById<TextInputLayout>(R.id.userName).editText?.text?.isNotEmpty()!!) {
                val carUser = CarUser()
                carUser.name = requireView().findViewById<TextInputLayout>(R.id.userName).editText?.text.toString().trim()
                carUser.mobile = requireView().findViewById<TextInputLayout>(R.id.userPhone).editText?.text.toString().trim()
                // The email is not checked, so an empty field gives an empty string.
                carUser.email = requireView().findViewById<TextInputLayout>(R.id.userEmail).editText?.text.toString().trim()

                // Posting happens before dismiss, so subscribers receive the user while the dialog
                // is still open.
                EventBus.getDefault().post(UserAddedEvent(carUser))
                this@AddUserFragment.dismiss()
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_add_user
    }
}
