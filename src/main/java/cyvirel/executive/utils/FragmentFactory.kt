/*
 * Turns screen-name strings into new fragment, bottom-sheet or dialog instances and attaches their
 * arguments. Each public entry point rejects an empty name, looks the name up in one of three
 * private `when` tables, and sets `arguments` to the given bundle or to an empty one. Names that
 * look like web links are parsed with `Uri`: `fragment` takes the first path segment as the screen
 * name, while `fragmentDeepLink` reads the second and third segments and either builds the
 * lead-list screen with its own bundle or starts `OrderWrapperActivity`. No state is kept between
 * calls, so each successful lookup returns a new instance.
 */
package cyvirel.executive.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity

import cyvirel.executive.base.BaseBottomSheetFragment
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.escalationinvoice.EscalationEditTakeRate
import cyvirel.executive.fragments.escalationinvoice.EscalationInvoice
import cyvirel.executive.fragments.views.OBDFAQFragment.OBDFAQFragment
import cyvirel.executive.fragments.views.bottomsheets.HomeMenuListFragment
import cyvirel.executive.fragments.views.bottomsheets.LeadDetailedMenuList
import cyvirel.executive.fragments.views.bottomsheets.LeadGMVFragment
import cyvirel.executive.fragments.views.bottomsheets.OrderDetailMenuFragment
import cyvirel.executive.fragments.views.cameraselfie.SelfieFragment
import cyvirel.executive.fragments.views.chatesc.ChatEscalation
import cyvirel.executive.fragments.views.createorder.AddUserFragment
import cyvirel.executive.fragments.views.createorder.BusinessOrderDetailsFragment
import cyvirel.executive.fragments.views.createorder.BusinessOrderSearchFragment
import cyvirel.executive.fragments.views.createorder.CarDetailsFragment
import cyvirel.executive.fragments.views.createorder.CarSpecsListFragment
import cyvirel.executive.fragments.views.createorder.LeadOrderSearchFragment
import cyvirel.executive.fragments.views.createorder.SaveOrderFragment
import cyvirel.executive.fragments.views.createorder.SaveOrderInsuranceFragment
import cyvirel.executive.fragments.views.createorder.SourceSelectFragment
import cyvirel.executive.fragments.views.createorder.UserDetailsFragment
import cyvirel.executive.fragments.views.delayReason.DelayReasonFragment
import cyvirel.executive.fragments.views.escalation.EscalationBottomSheetFragment
import cyvirel.executive.fragments.views.escalation.EscalationDetailFragment
import cyvirel.executive.fragments.views.escalation.EscalationFragment
import cyvirel.executive.fragments.views.escalation.EscalationListFilterFragment
import cyvirel.executive.fragments.views.escalationfollowup.EscalationFollowUp
import cyvirel.executive.fragments.views.estimateCalculator.EstimateCalculatorFragment
import cyvirel.executive.fragments.views.filter.CommonFilterFragment
import cyvirel.executive.fragments.views.filter.FilterFragment
import cyvirel.executive.fragments.views.filter.OrderFilterFragment
import cyvirel.executive.fragments.views.filter.RegistrationNumberFilter
import cyvirel.executive.fragments.views.fleet.FleetFragment
import cyvirel.executive.fragments.views.garage.GarageFragment
import cyvirel.executive.fragments.views.garagerostermanagement.GarageRoasterManagement
import cyvirel.executive.fragments.views.home.HomeFragment
import cyvirel.executive.fragments.views.incentiveScreen.IncentiveScreenFragment
import cyvirel.executive.fragments.views.lead.LeadDetailEstimateFragment
import cyvirel.executive.fragments.views.lead.LeadFilterFragment
import cyvirel.executive.fragments.views.lead.LeadStatusFragment
import cyvirel.executive.fragments.views.leadsection.customdialog.DropOtpDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.ImageShowDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.MileServiceRemoveDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.PaymentFailureMessageDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.PickupWalkInCustomDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.RaiseReconSendReq
import cyvirel.executive.fragments.views.leadsection.customdialog.RaiseReconSuccess
import cyvirel.executive.fragments.views.leadsection.customdialog.ServicesCustomDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.VoicePlayPauseDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.completeCustomFilter.CompleteFilterCustomDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.crfilter.CrFilterDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.deadCustomDialoug.DeadCustomDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.garageFilter.GarageFilterDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.mileservice.MileServicesDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveDialog
import cyvirel.executive.fragments.views.leadsection.leadSearch.SearchLeadListFragment
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadDetailFragment
import cyvirel.executive.fragments.views.leadsection.leaddetail.LeadHistoryFragment
import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListFragment
import cyvirel.executive.fragments.views.leadsection.leadslotsection.LeadSlotSectionFragment
import cyvirel.executive.fragments.views.leadsection.leadstatuslist.LeadDashboardFragment
import cyvirel.executive.fragments.views.login.LoginFragment
import cyvirel.executive.fragments.views.login.LoginPwdFragment
import cyvirel.executive.fragments.views.login.OtpFragment
import cyvirel.executive.fragments.views.login.SignUpFragment
import cyvirel.executive.fragments.views.mobileorders.MobilOrdersFragment
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobileEditFragment
import cyvirel.executive.fragments.views.newdashboard.NewDashBoardFragment
import cyvirel.executive.fragments.views.newdashboard.clustermetrics.ClusterMetricsFragment
import cyvirel.executive.fragments.views.notification.NotificationFragment
import cyvirel.executive.fragments.views.nps.NPSScreenFragment
import cyvirel.executive.fragments.views.orders.BrandSelectFragment
import cyvirel.executive.fragments.views.orders.BrokerListFragment
import cyvirel.executive.fragments.views.orders.CreditNoteFragment
import cyvirel.executive.fragments.views.orders.CustomerBillFragment
import cyvirel.executive.fragments.views.orders.FileListFragment
import cyvirel.executive.fragments.views.orders.GarageListFragment
import cyvirel.executive.fragments.views.orders.CyviRelAddressFragment
import cyvirel.executive.fragments.views.orders.HealthCardFragment
import cyvirel.executive.fragments.views.orders.HealthCardSubServiceImageFragment
import cyvirel.executive.fragments.views.orders.InsuranceCompanyListFragment
import cyvirel.executive.fragments.views.orders.JobCardFragment
import cyvirel.executive.fragments.views.orders.MoreCardInfo
import cyvirel.executive.fragments.views.orders.OrderAddPaymentFragment
import cyvirel.executive.fragments.views.orders.OrderDetailsFragment
import cyvirel.executive.fragments.views.orders.OrderDetailsInsuranceFragment
import cyvirel.executive.fragments.views.orders.OrderEstimateDetailFragment
import cyvirel.executive.fragments.views.orders.OrderEstimateFragment
import cyvirel.executive.fragments.views.orders.OrderGSTAndIGSTUpdateFragment
import cyvirel.executive.fragments.views.orders.OrderHistoryFragment
import cyvirel.executive.fragments.views.orders.OrderInventoryFragment
import cyvirel.executive.fragments.views.orders.OrderInventoryTakeSignatureFragment
import cyvirel.executive.fragments.views.orders.OrderLeadListFragment
import cyvirel.executive.fragments.views.orders.OrderPaymentAddRemarkFragment
import cyvirel.executive.fragments.views.orders.OrderPaymentDeliveredFragment
import cyvirel.executive.fragments.views.orders.OrderPaymentFragment
import cyvirel.executive.fragments.views.orders.OrderSearchPartServiceFragment
import cyvirel.executive.fragments.views.orders.OrderSubPartServiceFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.fragments.views.orders.SurveyorBillFragment
import cyvirel.executive.fragments.views.orders.TimeListFragment
import cyvirel.executive.fragments.views.orders.UserListFragment
import cyvirel.executive.fragments.views.orders.ordersummery.OrderSummeryFragment
import cyvirel.executive.fragments.views.potentialescalation.PotentialEscalationFragment
import cyvirel.executive.fragments.views.potentialescalationdetail.PotentialEscDetailFragment
import cyvirel.executive.fragments.views.raiserecon.RaiseReconManagement
import cyvirel.executive.fragments.views.roastermanagement.RoasterManagement
import cyvirel.executive.fragments.views.searchorderlist.SearchOrderListFragment
import cyvirel.executive.fragments.views.statusupdate.StatusUpdateFragment
import cyvirel.executive.fragments.views.updateestimate.UpdateEstimateDateTimeFragment
import cyvirel.executive.fragments.views.warranty.WarrantyDescriptionFragment
import cyvirel.executive.fragments.views.warranty.WarrantyHealthCardFragment
import cyvirel.executive.fragments.views.warranty.WarrantyInclusionHeadingFragment
import cyvirel.executive.fragments.views.warranty.WarrantyTermsFragment
import cyvirel.executive.fragments.views.warranty.WarrantyVideoViewFragment

/**
 * Holder for static lookups only: the private constructor blocks outside construction, and the
 * throwing `init` makes any instance that is still created (for example by reflection) fail at
 * once. All real work is in the companion object.
 */
class FragmentFactory private constructor() {

    /**
     * Throws for any construction attempt, so no `FragmentFactory` object can exist and callers
     * must use the companion functions.
     */
    init {
        throw IllegalStateException("FragmentFactory class")
    }

    /*
     *  Unique screen names used to look up fragments, bottom sheets and dialogs.
     */
    abstract class Screens private constructor(){

        /**
         * Same guard as the outer class: `Screens` is abstract, has a private constructor and
         * throws on init, so it only serves as a namespace for the string constants below.
         */
        init {
            throw IllegalStateException("Screens class")
        }

        /**
         * The values, not the constant names, are what the lookup tables match, exactly and
         * case-sensitively; for example `LOGIN_FRAGMENT` is "LOGIN", so a caller passing the text
         * "LOGIN_FRAGMENT" gets null. A name resolves only through the table that lists it: plain
         * fragments, bottom sheets and dialogs each go through their own entry point, and a name
         * passed to the wrong one returns null.
         */
        companion object {
            /**
             * Value differs from the constant name; callers and links must use "LOGIN".
             */
            const val LOGIN_FRAGMENT = "LOGIN"
            const val LEAD_LIST_FRAGMENT = "LEAD_LIST_FRAGMENT"
            const val LEAD_DASH_BOARD_FRAGMENT = "LEAD_DASH_BOARD_FRAGMENT"
            const val HOME_DASHBOARD_FRAGMENT = "HOME_DASH_BOARD_FRAGMENT"
            const val LEAD_SLOT_SECTION = "LEAD_SLOT_SECTION"
            /**
             * Both this and `LEAD_DETAIL_NEW_FRAGMENT` create a `LeadDetailFragment`, so the two
             * names open the same screen and differ only in the arguments a caller supplies.
             */
            const val LEAD_DETAIL_FRAGMENT = "LEAD_DETAIL"
            const val LEAD_DETAIL_NEW_FRAGMENT = "LEAD_DETAIL_NEW_FRAGMENT"
            /**
             * Resolved by the bottom-sheet table, so it must be opened with `fragmentBottomSheet`;
             * `fragment` returns null for it.
             */
            const val LEAD_GMV_EDIT_FRAGMENT = "LEAD_GMV_EDIT_FRAGMENT"
            const val LEAD_FILTER_FRAGMENT = "LEAD_FILTER_FRAGMENT"
            const val LEAD_DETAIL_ESTIMATE_FRAGMENT = "LEAD_DETAIL_ESTIMATE_FRAGMENT"
            /**
             * Bottom-sheet name (creates `LeadDetailedMenuList`), not a plain fragment name.
             */
            const val LEAD_DETAIL_STATUS = "LEAD_DETAIL_STATUS"
            const val SEARCH_LEAD_LIST = "SEARCH_LEAD_LIST"
            const val LEAD_HISTORY_FRAGMENT = "LEAD_HISTORY"
            const val ORDER_LEAD_LIST_FRAGMENT = "ORDER_LEAD_LIST"
            const val ORDER_LEAD_LIST_DEEP_LINK_FRAGMENT = "add"
            const val LEAD_ORDER_SEARCH_FRAGMENT = "LEAD_ORDER_SEARCH_FRAGMENT"
            const val BUSINESS_ORDER_SEARCH_FRAGMENT = "BUSINESS_ORDER_SEARCH_FRAGMENT"
            const val BUSINESS_ORDER_DETAILS_FRAGMENT = "BUSINESS_ORDER_DETAILS_FRAGMENT"
            const val USER_DETAILS_FRAGMENT = "USER_DETAILS_FRAGMENT"
            const val ADD_USER_FRAGMENT = "ADD_USER_FRAGMENT"
            const val CAR_DETAILS_FRAGMENT = "CAR_DETAILS_FRAGMENT"
            const val SOURCE_SELECT_FRAGMENT = "SOURCE_SELECT_FRAGMENT"
            const val GARAGE_FRAGMENT = "GARAGE_FRAGMENT"
            const val SAVE_ORDER_FRAGMENT = "SAVE_ORDER_FRAGMENT"
            const val SAVE_ORDER_INSURANCE_FRAGMENT = "SAVE_ORDER_INSURANCE_FRAGMENT"
            const val ROASTER_MANAGEMENT = "ROASTER_MANAGEMENT"
            const val GARAGE_ROASTER_MANAGEMENT = "GARAGE_ROASTER_MANAGEMENT"
            const val FLEET_FRAGMENT = "FLEET_FRAGMENT"
            const val TIME_LIST_FRAGMENT = "TIME_LIST"
            const val LEAD_STATUS_FRAGMENT = "LEAD_STATUS_FRAGMENT"
            const val NOTIFICATION_FRAGMENT = "NOTIFICATION"
            const val CYVIREL_ADDRESS_LIST_FRAGMENT = "CYVIREL_ADDRESS_LIST_FRAGMENT"
            const val INSURANCE_COMPANY_LIST_FRAGMENT = "INSURANCE_COMPANY_LIST_FRAGMENT"
            const val ORDER_JOB_CARD_FRAGMENT = "ORDER_JOB_CARD"
            const val ORDER_PAYMENT_FRAGMENT = "ORDER_PAYMENT"
            const val ORDER_PAYMENT_DELIVERED_FRAGMENT = "ORDER_PAYMENT_DELIVERED"
            const val ORDER_HISTORY_FRAGMENT = "ORDER_HISTORY"
            const val GARAGE_LIST_FRAGMENT = "GARAGE_LIST"
            const val ORDER_GST_IGST_UPDATE_FRAGMENT = "ORDER_GST_IGST_UPDATE"
            const val LOGIN_PWD_FRAGMENT = "LOGIN_PWD"
            const val NPS_RATING = "NPS_RATING"
            const val ORDER_CUSTOMER_BILL_FRAGMENT = "ORDER_CUSTOMER_BILL"
            const val ORDER_CREDIT_NOTE_BILL_FRAGMENT = "ORDER_CREDIT_NOTE_BILL"
            const val ORDER_SURVEYOR_BILL_FRAGMENT = "ORDER_SURVEYOR_BILL"
            const val BROKER_LIST_FRAGMENT = "BROKER_LIST_FRAGMENT"
            const val ORDER_ESTIMATE_FRAGMENT = "ORDER_ESTIMATE"
            const val FILTER_FRAGMENT = "FILTER"
            const val ORDER_INVENTORY_FRAGMENT = "ORDER_INVENTORY"
            const val ORDER_INVENTORY_SIGNATURE_FRAGMENT = "ORDER_INVENTORY_SIGNATURE"
            const val ORDER_ADD_PAYMENT_FRAGMENT = "ORDER_ADD_PAYMENT"
            const val ORDER_PAYMENT_ADD_REMARK_FRAGMENT = "ORDER_PAYMENT_ADD_REMARK"
            const val HOME_FRAGMENT = "HOME"
            /**
             * Bottom-sheet name: only `fragmentBottomSheet` resolves it.
             */
            const val HOME_MENU_LIST_FRAGMENT = "HOME_MENU_LIST"
            const val MOBILE_SCREEN_FRAGMENT = "MOBILE_SCREEN_FRAGMENT"
            const val MOBIL_EDIT = "MOBIL_EDIT"
            const val ESTIMATE_CALCULATOR_FRAGMENT = "ESTIMATE_CALCULATOR"
            const val ORDER_SUMMERY = "ORDER_SUMMERY"
            const val DELAY_REASON_FRAGMENT = "DELAY_REASON_FRAGMENT"
            const val ORDER_FILES_FRAGMENT = "ORDER_FILES"
            const val CAR_SPECS_LIST_FRAGMENT = "CAR_SPECS_LIST_FRAGMENT"
            /**
             * Maps to the same `CarSpecsListFragment` as `CAR_SPECS_LIST_FRAGMENT`.
             */
            const val CAR_SPECT_FRAGMENT = "CAR_SPECT_FRAGMENT"
            const val ORDER_ESTIMATE_DETAIL_FRAGMENT = "ORDER_ESTIMATE_DETAIL"
            const val WARRANTY_TERMS_FRAGMENT = "WARRANTY_TERMS_FRAGMENT"
            const val WARRANTY_INCLUSION_FRAGMENT = "WARRANTY_INCLUSION_FRAGMENT"
            const val WARRANTY_HEALTH_DESCRIPTION = "WARRANTY_HEALTH_DESCRIPTION"
            const val WARRANTY_HEALTH_CARD = "WARRANTY_HEALTH_CARD"
            const val SELFIE_FRAGMENT = "SELFIE_FRAGMENT"
            /**
             * Value is "VIDEO_PLAYER_VIEW", not "VIDEO_VIEW"; it creates
             * `WarrantyVideoViewFragment`.
             */
            const val VIDEO_VIEW  = "VIDEO_PLAYER_VIEW"
            const val USER_LIST_FRAGMENT = "USER_LIST"
            /**
             * Dialog name: `fragmentCustomDialog` turns it into `EscalationEditTakeRate`. The
             * similar `ESTIMATE_INVOICE` goes through the fragment table and creates
             * `EscalationInvoice` instead.
             */
            const val ESCALATION_INVOICE = "ESCALATION_INVOICE"
            const val ESC_FOLLOWUP = "ESC_FOLLOWUP"
            const val BRAND_SELECT_FRAGMENT = "BRAND_SELECT_FRAGMENT"
            const val POTENTIAL_ESCALATION_FRAGMENT = "POTENTIAL_ESCALATION_FRAGMENT"
            const val ESTIMATE_INVOICE = "ESTIMATE_INVOICE"
            const val COMMON_FILTER_FRAGMENT = "COMMON_FILTER_FRAGMENT"
            const val REGISTRATION_NUMBER_FILTER = "REGISTRATION_NUMBER_FILTER"
            const val MORE_CAR_INFO = "MORE_CAR_INFO"
            /**
             * Creates `StatusUpdateFragment`, which the name alone does not show.
             */
            const val JOBCARD_UPDATE = "JOBCARD_UPDATE"
            const val OTP_FRAGMENT = "OTP"
            const val ESCALATION_FRAGMENT = "ESCALATION_FRAGMENT"
            const val ORDER_DETAILS_FRAGMENT = "ORDER_DETAILS"
            const val ORDER_DETAILS_INSURANCE_FRAGMENT = "ORDER_DETAILS_INSURANCE"
            const val HEALTH_CARD_FRAGMENT = "HEALTH_CARD_FRAGMENT"
            const val SIGNUP_FRAGMENT = "SIGNUP"
            const val ESCALATION_DETAIL_FRAGMENT = "ESCALATION_DETAIL_FRAGMENT"
            /**
             * This and `ESCALATION_STATUS_DIALOGUE` are both bottom-sheet names for the same
             * sheet, so neither resolves through `fragment`.
             */
            const val ESCALATION_STATUS_FRAGMENT = "ESCALATION_STATUS_FRAGMENT"
            const val ESCALATION_STATUS_DIALOGUE = "ESCALATION_STATUS_DIALOGUE"
            const val POTENTIAL_DETAIL = "POTENTIAL_DETAIL"
            const val ESCALATION_FILTER_FRAGMENT = "ESCALATION_FILTER_FRAGMENT"
            /**
             * Bottom-sheet name, creating `OrderDetailMenuFragment`.
             */
            const val ORDER_MENU_FRAGMENT = "ORDER_MENU"
            const val CHAT_ESCALATION = "CHAT_ESCALATION"
            const val CLUSTER_METRICS_FRAGMENT = "CLUSTER_METRICS_FRAGMENT"
            const val INCENTIVE_SCREEN_FRAGMENT = "INCENTIVE_SCREEN_FRAGMENT"
            const val ORDER_FILTER_FRAGMENT = "ORDER_FILTER"
            const val OBD_FAQ_FRAGMENT = "OBD_FAQ_FRAGMENT"
            const val SEARCH_ORDER_LIST = "SEARCH_ORDER_LIST"
            const val UPDATE_ESTIMATE_DELIVERY_DATE = "UPDATE_ESTIMATE_DELIVERY_DATE"
            const val RAISE_RECON_MANAGEMENT = "RAISE_RECON_MANAGEMENT"
            const val HEALTH_CARD_SUB_SERVICES_IMAGES_FRAGMENT = "HEALTH_CARD_SUB_SERVICES_IMAGES_FRAGMENT"
            const val ORDER_SUB_PART_SERVICE_FRAGMENT = "ORDER_SUB_PART_SERVICE"
            const val SEARCH_PARTS_SERVICES_FRAGMENT = "SEARCH_PARTS_SERVICES"
            /**
             * From here to the end, except the two escalation-status names already noted, are
             * dialog names used with `fragmentCustomDialog`; several use camel-case identifiers,
             * and the identifier, the value and the dialog class do not always match.
             */
            const val COMPLETE_CUSTOM_DIALOG = "COMPLETE_CUSTOM_DIALOG"
            const val CR_FILTER = "CR_FILTER"
            const val DROP_OTP = "DROP_OTP"
            const val ServicesCustomDialog = "SERVICES_CUSTOM_DIALOG"
            /**
             * `MileServiceDialog` creates `MileServiceRemoveDialog`, while `MILES_POPUP` creates
             * `MileServicesDialog`; keep the two apart when editing either table.
             */
            const val MileServiceDialog = "MileServiceDialog"
            const val MILES_POPUP = "MILES_POPUP"
            const val ServiceRemoveDialog = "ServiceRemoveDialog"
            /**
             * Identifier and value differ: code refers to `PickupCustomDialog`, while the matched
             * text is "PICK_UP_CUSTOM_DIALOG".
             */
            const val PickupCustomDialog = "PICK_UP_CUSTOM_DIALOG"
            const val ImageShowDialog = "ImageShowDialog"
            const val VOICE_PLAY_DIALOG = "VOICE_PLAY_DIALOG"
            const val RAISE_SUCCESS_DIALOG = "RAISE_SUCCESS_DIALOG"
            const val GARAGE_FILTER = "GARAGE_FILTER"
            const val PAYMENT_FAILURE = "PAYMENT_FAILURE"
            const val RAISE_RECON_DIALOG = "RAISE_RECON_DIALOG"
            const val DEAD_CUSTOM_DIALOG = "DEAD_CUSTOM_DIALOG"
        }
    }

    companion object {

        fun fragment(fragmentName: String, params: Bundle?) : BaseFragment? {
            if (fragmentName.isNotEmpty()) {

                var fragment: BaseFragment? = null

                // Substring checks, not prefix checks, so the text may contain these markers
                // anywhere; plain screen names must never contain them or they would be parsed as
                // links.
                if(fragmentName.contains("http://") ||
                    fragmentName.contains("https://") ||
                    fragmentName.contains("cyvirel.in")){
                    val uri= Uri.parse(fragmentName)
                    val pathSegment = uri.pathSegments

                    if(pathSegment == null || pathSegment.isEmpty())
                        return null

                    // The elvis return leaves unknown names as null without touching arguments. A
                    // null `params` becomes an empty `Bundle`, so the returned fragment never has
                    // null arguments and can read them without a null check.
                    fragment = getFragmentFromAppPackage(pathSegment[0])?: return null
                    fragment.arguments = params ?: Bundle()

                } else {


                    // Non-link names go straight to the table; the same empty-bundle default
                    // applies.
                    fragment = getFragmentFromAppPackage(fragmentName)?: return null
                    fragment.arguments = params ?: Bundle()

                }



                return fragment
            }

            // An empty name skips every lookup and returns null.
            return null
        }

        /**
         * Like `fragment`, but link names follow a fixed layout: segment 0 is ignored, segment 1
         * picks the action and segment 2 is the id. The activity is needed only to start
         * `OrderWrapperActivity` for order links. A null return can therefore mean an unknown
         * name, a malformed link, or an order link that has already started an activity.
         */
        fun fragmentDeepLink(activity: FragmentActivity, fragmentName: String, params: Bundle?) : BaseFragment? {
            if (fragmentName.isNotEmpty()) {

                if(fragmentName.contains("http://") ||
                    fragmentName.contains("https://") ||
                    fragmentName.contains("cyvirel.in")){
                    val uri= Uri.parse(fragmentName)
                    val pathSegment = uri.pathSegments

                    if(pathSegment.isEmpty() || pathSegment.size <= 2)
                        return null
                    // Lead-list link: a new bundle is built here and the caller's `params` are not
                    // used on this path.
                    if(pathSegment[1] == Screens.ORDER_LEAD_LIST_DEEP_LINK_FRAGMENT) {
                        val bundle = Bundle()
                        // With segments ["lead", "add", "987"], the lead id stored is "987", the
                        // string exactly as it appears in the path.
                        bundle.putString("deep_link_lead_id", pathSegment[2])
                        // Fixed values written on every lead-list link, whatever the link
                        // contains; fragments reading these keys see the same status and title
                        // each time.
                        bundle.putString("STATUS_KEY", "14")
                        bundle.putString("TOOLBAR_TEXT", "Lead")
                        // Looks up the segment text "add" itself, which works because the fragment
                        // table lists it next to `ORDER_LEAD_LIST_FRAGMENT`; changing the
                        // constant's value without that branch would make this lookup return null.
                        val fragment = getFragmentFromAppPackage(pathSegment[1])
                        if(fragment!= null) {
                            fragment.arguments = bundle
                            return fragment
                        }
                    }else if(pathSegment[1] == "order"){
                        // Started from the given activity with the id under "order_id"; after
                        // starting it the code falls through to the final `return null`, so the
                        // caller receives null even though the screen opened.
                        val intent = Intent(activity, OrderWrapperActivity::class.java)
                        intent.putExtra("order_id", pathSegment[2])
                        activity.startActivity(intent)
                    }

                } else {

                    // Non-link names behave as in `fragment`: exact table lookup, then `params` or
                    // an empty bundle as arguments.
                    val fragment = getFragmentFromAppPackage(fragmentName)
                    if(fragment != null) {
                        fragment.arguments = params ?: Bundle()
                        return fragment
                    }

                }


            }

            // Reached for empty names, links whose segment 1 is neither "add" nor "order", order
            // links, and unknown names.
            return null
        }


        /**
         * Exact, case-sensitive match of a screen-name value to a new `BaseFragment`; each match
         * creates a new instance, and any unlisted name, including bottom-sheet and dialog names,
         * leaves the result null. Arguments are not set here; both public fragment functions do
         * that after the lookup.
         */
        private fun getFragmentFromAppPackage(fragment: String): BaseFragment? {
            var toFragment: BaseFragment? = null

            when (fragment) {
                Screens.HOME_FRAGMENT -> toFragment = HomeFragment()
                Screens.ORDER_DETAILS_FRAGMENT -> toFragment = OrderDetailsFragment()
                Screens.ORDER_DETAILS_INSURANCE_FRAGMENT -> toFragment = OrderDetailsInsuranceFragment()
                Screens.LEAD_SLOT_SECTION -> toFragment = LeadSlotSectionFragment()
                Screens.LEAD_LIST_FRAGMENT -> toFragment = LeadListFragment()
                Screens.LEAD_ORDER_SEARCH_FRAGMENT -> toFragment = LeadOrderSearchFragment()
                Screens.BUSINESS_ORDER_SEARCH_FRAGMENT -> toFragment = BusinessOrderSearchFragment()
                Screens.BUSINESS_ORDER_DETAILS_FRAGMENT -> toFragment = BusinessOrderDetailsFragment()
                Screens.USER_DETAILS_FRAGMENT -> toFragment = UserDetailsFragment()
                Screens.ADD_USER_FRAGMENT -> toFragment = AddUserFragment()
                Screens.CAR_DETAILS_FRAGMENT -> toFragment = CarDetailsFragment()
                Screens.GARAGE_FRAGMENT -> toFragment = GarageFragment()
                Screens.SAVE_ORDER_FRAGMENT -> toFragment = SaveOrderFragment()
                Screens.ROASTER_MANAGEMENT -> toFragment = RoasterManagement()
                Screens.FLEET_FRAGMENT -> toFragment = FleetFragment()
                Screens.LEAD_DETAIL_FRAGMENT -> toFragment = LeadDetailFragment()
                // Second name for the same class as the line above.
                Screens.LEAD_DETAIL_NEW_FRAGMENT -> toFragment = LeadDetailFragment()
                Screens.LOGIN_FRAGMENT -> toFragment = LoginFragment()
                Screens.OTP_FRAGMENT -> toFragment = OtpFragment()
                Screens.SIGNUP_FRAGMENT -> toFragment = SignUpFragment()
                Screens.SOURCE_SELECT_FRAGMENT -> toFragment = SourceSelectFragment()
                Screens.LEAD_DASH_BOARD_FRAGMENT -> toFragment = LeadDashboardFragment()
                Screens.HOME_DASHBOARD_FRAGMENT -> toFragment = NewDashBoardFragment()
                Screens.LEAD_DETAIL_ESTIMATE_FRAGMENT -> toFragment = LeadDetailEstimateFragment()
                Screens.TIME_LIST_FRAGMENT -> toFragment = TimeListFragment()
                Screens.LEAD_STATUS_FRAGMENT -> toFragment = LeadStatusFragment()
                Screens.LEAD_HISTORY_FRAGMENT -> toFragment = LeadHistoryFragment()
                Screens.NOTIFICATION_FRAGMENT -> toFragment = NotificationFragment()
                Screens.ORDER_INVENTORY_FRAGMENT -> toFragment = OrderInventoryFragment()
                Screens.CYVIREL_ADDRESS_LIST_FRAGMENT -> toFragment = CyviRelAddressFragment()
                Screens.BROKER_LIST_FRAGMENT -> toFragment = BrokerListFragment()
                Screens.INSURANCE_COMPANY_LIST_FRAGMENT -> toFragment = InsuranceCompanyListFragment()
                Screens.ORDER_JOB_CARD_FRAGMENT -> toFragment = JobCardFragment()
                Screens.ORDER_PAYMENT_FRAGMENT -> toFragment = OrderPaymentFragment()
                Screens.ORDER_PAYMENT_DELIVERED_FRAGMENT -> toFragment = OrderPaymentDeliveredFragment()
                Screens.ORDER_HISTORY_FRAGMENT -> toFragment = OrderHistoryFragment()
                Screens.GARAGE_LIST_FRAGMENT -> toFragment = GarageListFragment()
                Screens.ORDER_GST_IGST_UPDATE_FRAGMENT -> toFragment = OrderGSTAndIGSTUpdateFragment()
                Screens.LOGIN_PWD_FRAGMENT -> toFragment = LoginPwdFragment()
                Screens.ORDER_CUSTOMER_BILL_FRAGMENT -> toFragment = CustomerBillFragment()
                Screens.ORDER_CREDIT_NOTE_BILL_FRAGMENT -> toFragment = CreditNoteFragment()
                Screens.ORDER_SURVEYOR_BILL_FRAGMENT -> toFragment = SurveyorBillFragment()
                Screens.ORDER_ESTIMATE_FRAGMENT -> toFragment = OrderEstimateFragment()
                Screens.FILTER_FRAGMENT -> { toFragment = FilterFragment() }
                Screens.ORDER_ADD_PAYMENT_FRAGMENT -> toFragment = OrderAddPaymentFragment()
                // Comma branch: the regular name and the lower-case link segment both produce
                // `OrderLeadListFragment`, which is what lets lead-list links resolve.
                Screens.ORDER_LEAD_LIST_FRAGMENT, Screens.ORDER_LEAD_LIST_DEEP_LINK_FRAGMENT -> toFragment = OrderLeadListFragment()
                Screens.ORDER_PAYMENT_ADD_REMARK_FRAGMENT -> toFragment = OrderPaymentAddRemarkFragment()
                Screens.MOBILE_SCREEN_FRAGMENT -> toFragment = MobilOrdersFragment()
                Screens.MOBIL_EDIT -> toFragment = MobileEditFragment()
                Screens.ESTIMATE_CALCULATOR_FRAGMENT -> toFragment = EstimateCalculatorFragment()
                Screens.ORDER_SUMMERY -> toFragment = OrderSummeryFragment()
                Screens.CAR_SPECS_LIST_FRAGMENT -> toFragment = CarSpecsListFragment()
                // Same class as `CAR_SPECS_LIST_FRAGMENT`.
                Screens.CAR_SPECT_FRAGMENT -> toFragment = CarSpecsListFragment()
                Screens.ORDER_ESTIMATE_DETAIL_FRAGMENT -> toFragment = OrderEstimateDetailFragment()
                Screens.ORDER_INVENTORY_SIGNATURE_FRAGMENT -> toFragment = OrderInventoryTakeSignatureFragment()
                Screens.WARRANTY_TERMS_FRAGMENT -> toFragment = WarrantyTermsFragment()
                Screens.WARRANTY_INCLUSION_FRAGMENT -> toFragment = WarrantyInclusionHeadingFragment()
                Screens.WARRANTY_HEALTH_DESCRIPTION -> toFragment = WarrantyDescriptionFragment()
                Screens.WARRANTY_HEALTH_CARD -> toFragment = WarrantyHealthCardFragment()
                Screens.SELFIE_FRAGMENT -> toFragment = SelfieFragment()
                Screens.VIDEO_VIEW  -> toFragment = WarrantyVideoViewFragment()
                Screens.USER_LIST_FRAGMENT -> toFragment = UserListFragment()
                // Name-to-class pairing crosses words here: `ESTIMATE_INVOICE` creates
                // `EscalationInvoice`.
                Screens.ESTIMATE_INVOICE -> toFragment = EscalationInvoice()
                Screens.ESC_FOLLOWUP -> toFragment = EscalationFollowUp()
                Screens.BRAND_SELECT_FRAGMENT -> toFragment = BrandSelectFragment()
                Screens.POTENTIAL_ESCALATION_FRAGMENT -> toFragment = PotentialEscalationFragment()
                Screens.COMMON_FILTER_FRAGMENT -> toFragment = CommonFilterFragment()
                Screens.REGISTRATION_NUMBER_FILTER -> toFragment = RegistrationNumberFilter()
                Screens.MORE_CAR_INFO -> toFragment = MoreCardInfo()
                // `JOBCARD_UPDATE` opens `StatusUpdateFragment`.
                Screens.JOBCARD_UPDATE -> toFragment = StatusUpdateFragment()
                Screens.CHAT_ESCALATION -> toFragment = ChatEscalation()
                Screens.NPS_RATING -> toFragment = NPSScreenFragment()
                Screens.ESCALATION_FRAGMENT -> toFragment = EscalationFragment()
                Screens.ORDER_FILES_FRAGMENT -> toFragment = FileListFragment()
                Screens.ESCALATION_DETAIL_FRAGMENT -> toFragment = EscalationDetailFragment()
                Screens.POTENTIAL_DETAIL -> toFragment = PotentialEscDetailFragment()
                Screens.ESCALATION_FILTER_FRAGMENT -> toFragment = EscalationListFilterFragment()
                Screens.INCENTIVE_SCREEN_FRAGMENT ->toFragment = IncentiveScreenFragment()
                Screens.CLUSTER_METRICS_FRAGMENT ->toFragment = ClusterMetricsFragment()
                Screens.ORDER_FILTER_FRAGMENT -> toFragment = OrderFilterFragment()
                Screens.SAVE_ORDER_INSURANCE_FRAGMENT -> toFragment = SaveOrderInsuranceFragment()
                Screens.OBD_FAQ_FRAGMENT -> toFragment = OBDFAQFragment()
                Screens.SEARCH_ORDER_LIST -> toFragment = SearchOrderListFragment()
                Screens.GARAGE_ROASTER_MANAGEMENT -> toFragment = GarageRoasterManagement()
                Screens.UPDATE_ESTIMATE_DELIVERY_DATE -> toFragment = UpdateEstimateDateTimeFragment()
                Screens.RAISE_RECON_MANAGEMENT -> toFragment = RaiseReconManagement()
                Screens.HEALTH_CARD_FRAGMENT -> toFragment = HealthCardFragment()
                Screens.HEALTH_CARD_SUB_SERVICES_IMAGES_FRAGMENT -> toFragment =
                    HealthCardSubServiceImageFragment()
                Screens.ORDER_SUB_PART_SERVICE_FRAGMENT -> toFragment = OrderSubPartServiceFragment()
                Screens.SEARCH_PARTS_SERVICES_FRAGMENT -> toFragment = OrderSearchPartServiceFragment()
                Screens.SEARCH_LEAD_LIST ->  toFragment = SearchLeadListFragment()
                Screens.DELAY_REASON_FRAGMENT ->  toFragment = DelayReasonFragment()
                Screens.LEAD_FILTER_FRAGMENT -> toFragment = LeadFilterFragment()
            }

            // Null for unmatched names; callers turn that into their own null return.
            return toFragment
        }

        /**
         * Bottom-sheet counterpart of `fragment`: no link parsing, so the name must be an exact
         * bottom-sheet value. Unknown or empty names return null; otherwise the sheet gets
         * `params` or an empty bundle as arguments, and the caller is responsible for showing it.
         */
        fun fragmentBottomSheet(fragmentName: String, params: Bundle?) : BaseBottomSheetFragment? {
            if (fragmentName.isNotEmpty()) {

                var fragment: BaseBottomSheetFragment? = null

                // Plain fragment names such as "HOME" are not in this table and come back null
                // here.
                fragment = getFragmentFromAppPackagefragmentBottomSheet(fragmentName)
                if(fragment == null) {
                    return null
                }
                // Empty-bundle default keeps the sheet's arguments non-null.
                fragment.arguments = params ?: Bundle()
                return fragment

            }

            return null
        }

        /**
         * Dialog counterpart: exact name lookup in the dialog table, then `params` or an empty
         * bundle as arguments. Returns the dialog unshown; the caller must show it through a
         * fragment manager. Empty or unknown names return null.
         */
        fun fragmentCustomDialog(fragmentName: String, params: Bundle?) : AppCompatDialogFragment? {
            if (fragmentName.isNotEmpty()) {

                var fragment: AppCompatDialogFragment? = null

                // Only dialog names resolve; fragment and bottom-sheet names give null.
                fragment = getCustomDialogFragment(fragmentName)
                if(fragment == null) {
                    return null
                }
                // Arguments are set before the dialog is handed back, so they are in place before
                // it is shown.
                fragment.arguments = params ?: Bundle()
                return fragment

            }

            return null
        }

        /**
         * Exact-match table for bottom sheets; each call builds a new sheet and unlisted names
         * return null.
         */
        private fun getFragmentFromAppPackagefragmentBottomSheet(fragment: String): BaseBottomSheetFragment? {
            var toFragment: BaseBottomSheetFragment? = null
            when (fragment) {
                Screens.HOME_MENU_LIST_FRAGMENT -> toFragment = HomeMenuListFragment()
                Screens.LEAD_DETAIL_STATUS -> toFragment = LeadDetailedMenuList()
                Screens.LEAD_GMV_EDIT_FRAGMENT -> toFragment = LeadGMVFragment()
                // The status screen is the escalation status sheet under either name.
                Screens.ESCALATION_STATUS_DIALOGUE, Screens.ESCALATION_STATUS_FRAGMENT -> toFragment = EscalationBottomSheetFragment()
                Screens.ORDER_MENU_FRAGMENT -> toFragment = OrderDetailMenuFragment()
            }
            return toFragment
        }

        /**
         * Exact-match table for dialogs; a new dialog is created per call and unlisted names
         * return null.
         */
        private fun getCustomDialogFragment(fragment: String): AppCompatDialogFragment? {
            var toFragment: AppCompatDialogFragment? = null
            when (fragment) {
                Screens.PickupCustomDialog -> toFragment = PickupWalkInCustomDialog()
                Screens.ImageShowDialog -> toFragment = ImageShowDialog()
                Screens.VOICE_PLAY_DIALOG -> toFragment = VoicePlayPauseDialog()
                Screens.RAISE_SUCCESS_DIALOG -> toFragment = RaiseReconSuccess()
                Screens.COMPLETE_CUSTOM_DIALOG -> toFragment = CompleteFilterCustomDialog()
                Screens.GARAGE_FILTER -> toFragment = GarageFilterDialog()
                Screens.PAYMENT_FAILURE -> toFragment = PaymentFailureMessageDialog()
                Screens.ServicesCustomDialog -> toFragment = ServicesCustomDialog()
                Screens.CR_FILTER -> toFragment = CrFilterDialog()
                // `MILES_POPUP` creates `MileServicesDialog`, while the next branch maps
                // `MileServiceDialog` to the removal dialog; the names are easy to swap.
                Screens.MILES_POPUP -> toFragment = MileServicesDialog()
                Screens.MileServiceDialog -> toFragment = MileServiceRemoveDialog()
                Screens.DROP_OTP -> toFragment = DropOtpDialog()
                Screens.RAISE_RECON_DIALOG -> toFragment = RaiseReconSendReq()
                Screens.DEAD_CUSTOM_DIALOG -> toFragment = DeadCustomDialog()
                // `ESCALATION_INVOICE` is a dialog creating `EscalationEditTakeRate`, unlike
                // `ESTIMATE_INVOICE` in the fragment table.
                Screens.ESCALATION_INVOICE -> toFragment = EscalationEditTakeRate()
                // Identifier, value and class share the name `ServiceRemoveDialog` here; the
                // constant is qualified with `Screens.` to tell it apart from the imported class.
                Screens.ServiceRemoveDialog -> toFragment = ServiceRemoveDialog()
            }
            return toFragment
        }
    }

}
