/*
 * Shows the home bottom-sheet menu. It fills the header and decides which entries to show from
 * values stored in preferences, which it reads through the activity-shared HomeViewModel:
 * user_name, user_type, cr_type, selfie_on and detecting_calls. onViewCreated sets the text first,
 * then wires every entry to this fragment's onClick, then applies the visibility rules. Each tap
 * is routed by view id to one of four actions: opening a FragmentFactory screen, starting
 * MainActivity, toggling the call-monitoring service, or logging out. The sheet then dismisses
 * itself.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.messaging.FirebaseMessaging

import cyvirel.executive.App
import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.base.BaseBottomSheetFragment
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.HomeViewModel
import cyvirel.executive.services.IncomingCallMonitoringService
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.FragmentFactory

import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HomeMenuListFragment : BaseBottomSheetFragment() {
    /**
     * sharedViewModel scopes the model to the host activity, so this sheet reads and writes the
     * same HomeViewModel instance as the screens that open it.
     */
    private val homeViewModel by sharedViewModel<HomeViewModel>()
    override fun fragmentLayout(): Int = R.layout.fragment_bottom_sheet

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets a back press or a touch outside the sheet dismiss it.
        isCancelable = true
        requireView().findViewById<AppCompatTextView>(R.id.name).text =
            homeViewModel.getStringSharedPreference(
                "user_name"
            )
        // The stored user type is shown with a fixed suffix appended, so an empty preference
        // leaves only the suffix visible.
        requireView().findViewById<TextView>(R.id.tvUserType).text =
            homeViewModel.getStringSharedPreference(
                "user_type"
            ) + " (1.26.1)"
        // The call-detection toggle starts hidden. Its label is still kept in step with the stored
        // flag below, so it reads correctly if it is ever shown.
        requireView().findViewById<AppCompatTextView>(R.id.detectingCalls).visibility = View.GONE

        // The stored flag defaults to true when it was never written. This default must match the
        // one used in the detectingCalls click branch, or the label and the first toggle would
        // disagree.
        activity?.let {
            if (homeViewModel.getSharedPreference()
                    .getBoolean(it, "detecting_calls", true)
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.detectingCalls).text =
                    getString(
                        R.string.detecting_calls_on
                    )
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.detectingCalls).text =
                    getString(
                        R.string.detecting_calls_off
                    )
            }
        }

        // Listeners are registered before the visibility rules run. Hidden entries keep their
        // listeners but cannot be tapped while gone.
        setSafeClickListeners()
        menuVisibility()
        selfieVisibility()
    }

    /**
     * Holds the selfie_on flag as read on the last onViewCreated; selfieVisibility overwrites it
     * each time.
     */
    protected var isSelfieOn = false

    private fun selfieVisibility() {
        isSelfieOn = homeViewModel.getBooleanSharedPreference("selfie_on")
        if (isSelfieOn) requireView().findViewById<AppCompatTextView>(R.id.tvMarkAttendence).visibility =
            View.VISIBLE else requireView().findViewById<AppCompatTextView>(
            R.id.tvMarkAttendence
        ).visibility = View.GONE
    }

    /**
     * Compares the device's current locale language code, ignoring case, with AppENUM.MALAYSIA.
     * Because it reads Locale.getDefault() on each call, a locale change takes effect the next
     * time the menu is built.
     */
    fun checkOtherCountry(): Boolean {
        return (Locale.getDefault().language.equals(AppENUM.MALAYSIA, ignoreCase = true))
    }

    /**
     * Applies the role rules in order: a blank cr_type, then cr_type INSURANCE, then every other
     * cr_type. For example, with cr_type INSURANCE and user_type "cluster gi", three entries are
     * hidden and both tvChassisNumber and tvRaiseReconRequest are shown.
     */
    private fun menuVisibility() {
        val crType = homeViewModel.getStringSharedPreference("cr_type")
        // isBlank also catches whitespace-only values. The early return leaves every entry not
        // listed here, such as tvChassisNumber, at its layout default.
        if (crType.isBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvRoasterManagement).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvMobilScreen).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvGarageRoasterManagement).visibility =
                View.GONE
            return
        }
        // This compare is exact and case-sensitive, unlike the user_type compares below.
        if (crType == AppENUM.LoginType.INSURANCE) {
            requireView().findViewById<AppCompatTextView>(R.id.tvRoasterManagement).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvMobilScreen).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvGarageRoasterManagement).visibility =
                View.GONE
            // "Cluster GI" matches in any letter case. It differs from other insurance users only
            // in also showing tvRaiseReconRequest.
            if (homeViewModel.getStringSharedPreference("user_type")
                    .equals("Cluster GI", ignoreCase = true)
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.tvChassisNumber).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvRaiseReconRequest).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvChassisNumber).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvRaiseReconRequest).visibility =
                    View.GONE
            }
        } else {
            val userType = homeViewModel.getStringSharedPreference("user_type")
            // A locale match takes this branch whatever the user type, so even a city head then
            // gets the reduced menu.
            if (userType.equals("CR", ignoreCase = true) || checkOtherCountry()) {
                hideFeatures()
            } else {
                // The user type is matched against a string resource, so the comparison text
                // follows the app's current language resources.
                if (userType.equals(getString(R.string.text_city_head), ignoreCase = true)) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvMobilScreen).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvMobilScreen).visibility =
                        View.GONE
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvRoasterManagement).visibility =
                    View.VISIBLE
                // For non-CR users outside the matched locale, these three entries are forced
                // visible, while tvMobilScreen depends on the city-head check above.
                requireView().findViewById<AppCompatTextView>(R.id.tvGarageRoasterManagement).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvRaiseReconRequest).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Always hides five entries. The three extra ones below are hidden only under the matched
     * locale, so a CR user elsewhere keeps tvOBD_FAQ, tvIncentive and tvChassisNumber at their
     * layout defaults.
     */
    private fun hideFeatures() {
        requireView().findViewById<AppCompatTextView>(R.id.tvRoasterManagement).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvMobilScreen).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvEstimateInvoice).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvGarageRoasterManagement).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvRaiseReconRequest).visibility =
            View.GONE
        if (checkOtherCountry()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvOBD_FAQ).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvIncentive).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvChassisNumber).visibility =
                View.GONE
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog { //open the sheet fully expanded
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The show listener runs after the dialog has laid out its design_bottom_sheet container,
        // which is why the lookup happens here and not right after creation; the !! throws if the
        // container is missing.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val frameLayout =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val bottomSheetBehavior = BottomSheetBehavior.from(frameLayout)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Keeps dragging the sheet down as a way to dismiss it, in addition to the expanded
            // start state.
            bottomSheetBehavior.isHideable = true
        }
        return dialog
    }

    /**
     * Every entry routes to this fragment's onClick, which picks the action by view id.
     */
    private fun setSafeClickListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.logout).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.home).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.fleets).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvMarkAttendence).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.detectingCalls).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvEstimateInvoice)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvOBD_FAQ).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvSupport).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRoasterManagement)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvChassisNumber).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvEstimateCalculator)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvNPS).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvIncentive).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvMobilScreen).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvGarageRoasterManagement)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRaiseReconRequest)
            .setOnClickListener(this)
    }

    /**
     * The base handler runs first. Every branch, and any unmatched id, ends in the dismiss() call
     * at the bottom.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.logout -> {
                // The topic is the prefix plus the stored id, e.g. id 42 gives "PROD_WF_42". The
                // id is read here, before clearAllDB runs.
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("PROD_WF_" + homeViewModel.getLongSharedPrefrence(
                        "id"
                    ))
                val notificationManager =
                    activity?.applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Removes every notification this app has posted so none remain after logout.
                notificationManager.cancelAll()
                homeViewModel.clearAllDB()
                (activity?.application as App).reStartModule()
                val intent = Intent(activity, MainActivity::class.java)
                // CLEAR_TOP returns to an existing MainActivity and finishes any activities
                // stacked above it.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            R.id.home -> {
                val intent = Intent(activity, MainActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            R.id.tvMarkAttendence -> {
                // Each menu entry below maps to a FragmentFactory key with no arguments, added to
                // the host activity.
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("SELFIE_FRAGMENT", null)
                )
            }

            R.id.fleets -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("FLEET_FRAGMENT", null)
                )
            }

            R.id.detectingCalls -> {
                activity?.let {
                    // Reads the flag with the same default of true, so a never-set flag is treated
                    // as on. The first tap therefore stores false, stops the service and shows the
                    // off label.
                    var updateDetectCallValue = !homeViewModel.getSharedPreference()
                        .getBoolean(
                            it,
                            "detecting_calls",
                            true
                        )
                    homeViewModel.getSharedPreference().putBoolean(
                        it,
                        "detecting_calls",
                        updateDetectCallValue
                    )

                    // The same intent targets the service for both start and stop, so the
                    // service's running state follows the stored flag.
                    val callMonitoringIntent = Intent(it, IncomingCallMonitoringService::class.java)
                    if (updateDetectCallValue) {
                        it.startService(callMonitoringIntent)
                        requireView().findViewById<AppCompatTextView>(R.id.detectingCalls).text =
                            getString(
                                R.string.detecting_calls_on
                            )
                    } else {
                        it.stopService(callMonitoringIntent)
                        requireView().findViewById<AppCompatTextView>(R.id.detectingCalls).text =
                            getString(
                                R.string.detecting_calls_off
                            )
                    }
                }

            }

            R.id.tvEstimateInvoice -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ESTIMATE_INVOICE", null)
                )
            }

            R.id.tvOBD_FAQ -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("OBD_FAQ_FRAGMENT", null)
                )
            }

            // Opens a fixed support web form in whatever app handles ACTION_VIEW.
            R.id.tvSupport -> {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/support-request"))
                startActivity(browserIntent)
            }

            R.id.tvRoasterManagement -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ROASTER_MANAGEMENT", null)
                )
            }

            R.id.tvGarageRoasterManagement -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("GARAGE_ROASTER_MANAGEMENT", null)
                )
            }

            R.id.tvRaiseReconRequest -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("RAISE_RECON_MANAGEMENT", null)
                )
            }

            R.id.tvEstimateCalculator -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ESTIMATE_CALCULATOR", null)
                )
            }

            R.id.tvIncentive -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("INCENTIVE_SCREEN_FRAGMENT", null)
                )
            }

            R.id.tvNPS -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("NPS_RATING", null)
                )
            }

            R.id.tvMobilScreen -> {
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("MOBILE_SCREEN_FRAGMENT", null)
                )
            }

            R.id.tvChassisNumber -> {
                // Unlike the other entries, this screen receives a bundle carrying its title
                // string.
                val bundle = Bundle()
                bundle.putString("title", getString(R.string.text_chassis_more_car_info))
                BaseFragment.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("MORE_CAR_INFO", bundle)
                )
            }
        }
        // Closes the sheet after any tap, including the logout and toggle actions.
        dismiss()
    }
}
