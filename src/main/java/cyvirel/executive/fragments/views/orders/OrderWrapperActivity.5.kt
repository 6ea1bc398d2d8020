package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.tabs.TabLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.custom.SwipeLockableViewPager
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

/**
 * This screen shows one order as a tabbed pager. The tabs depend on order type, fleet, and the
 * user type from the field and from shared preferences, and each tab drives its own bottom
 * buttons.
 */
class OrderWrapperActivity : BaseActivity<BaseViewModel>() {

    /**
     * Fleet, job card, bill and health card rules read this model, not the order passed to
     * setFragmentInViewPager. When it is null, no fleet id matches.
     */
    private var jobCardOrderModel: OrderModel? = null
    private var currentStatusId: Int? = 0
    private var leadModel: LeadModel? = null
    private lateinit var tabTitles: ArrayList<String>
    private var userType: String? = null

    companion object {
    }

    private lateinit var orderDetailsPagerAdapter: OrderDetailsPagerAdapter

    // Fills the order detail pager with the tabs that fit this order and user, opens the
    // tab requested by the intent and updates the bottom buttons whenever a tab is selected.
    private fun setFragmentInViewPager(
        om: OrderModel?,
        orderType: Int
    ) {
        if (om != null) {
            // A null subscription flag is read as "0", so only an explicit "1" shows the plus
            // chip.
            if ((om.isSubscription
                    ?: "0") == "1"
            ) findViewById<AppCompatImageView>(R.id.plusChipIcon).visibility = View.VISIBLE
            else {
                val amcText = om.amc_text
                val obdText = om.obdText
                if (amcText.isNullOrEmpty()) {
                    obdText?.length ?: 0
                }
            }
            om.ordersCoupons?.couponDetail?.code?.let { } ?: run { }

            //tvCarBrandName
            findViewById<AppCompatTextView>(R.id.tvCarBrandName).text =
                getString(
                    R.string.car_full_name_db,
                    om.car?.carTbl?.brand?.name ?: "",
                    om.car?.carTbl?.model?.name ?: "",
                    om.car?.carTbl?.carType?.name ?: ""
                )
            findViewById<TextView>(R.id.tvOrderStatusId).text = getString(
                R.string.status_with_order,
                om.status?.status,
                om.orderId
            )
            // This keeps the status of the order shown in the header, replacing the initial 0 even
            // when the order carries no status.
            currentStatusId = om.statusId
            orderDetailsPagerAdapter = OrderDetailsPagerAdapter(supportFragmentManager, om)
            val bundle = Bundle()
            // One bundle is shared by every tab fragment built below, so each fragment receives
            // the same order, lead and order id.
            bundle.putParcelable("order_model", om)
            bundle.putParcelable("lead_model", leadModel)
            bundle.putParcelable("order_model", om)
            bundle.putString(
                "order_id",
                om.orderId ?: ""
            )
            // This branch tests the orderType argument, while the file, bill and payment checks
            // further down read om.orderType. The two can differ when the caller passes another
            // value.
            if (orderType == 103) {
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                val orderInsuranceFragment =
                    FragmentFactory.fragment(
                        "ORDER_DETAILS_INSURANCE",
                        bundle
                    )
                if (orderInsuranceFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderInsuranceFragment,
                        AppENUM.OrderDetailPage.ORDER_DETAIL
                    )
                    // Each addFragment is paired with a tabTitles.add in the same order. tabTitles
                    // positions therefore match pager positions, and the size-based index used for
                    // the payment tab depends on that.
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_DETAIL)
                }

            } else {
                findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.GONE
                findViewById<ImageButton>(R.id.menuItem).visibility = View.GONE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                val orderSummery =
                    FragmentFactory.fragment("ORDER_SUMMERY", bundle)
                if (orderSummery != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderSummery,
                        AppENUM.OrderDetailPage.ORDER_SUMMERY
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_SUMMERY)
                }
                val orderDetailFragment =
                    FragmentFactory.fragment(
                        "ORDER_DETAILS",
                        bundle
                    )
                if (orderDetailFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderDetailFragment,
                        AppENUM.OrderDetailPage.ORDER_DETAIL
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_DETAIL)
                }
            }


            // && binds tighter than ||, so fleet type "0" is required only together with fleet id
            // 73. Ids 74 to 303 match whatever their fleet type. When jobCardOrderModel is null
            // every comparison is false, so the inventory tab is added.
            if ((jobCardOrderModel?.fleetlList?.fleetType?.equals(
                    "0",
                    true
                ) == true
                        && jobCardOrderModel?.fleetId == "73")
                || jobCardOrderModel?.fleetId == "74" ||
                jobCardOrderModel?.fleetId == "94"
                || jobCardOrderModel?.fleetId == "96" ||
                jobCardOrderModel?.fleetId == "97"
                || jobCardOrderModel?.fleetId == "98" ||
                jobCardOrderModel?.fleetId == "298"
                || jobCardOrderModel?.fleetId == "299" || jobCardOrderModel?.fleetId == "300" ||
                jobCardOrderModel?.fleetId == "301"
                || jobCardOrderModel?.fleetId == "302" || jobCardOrderModel?.fleetId == "303"
            ) {

            } else {
                val orderInventory = FragmentFactory.fragment("ORDER_INVENTORY", bundle)
                if (orderInventory != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderInventory,
                        AppENUM.OrderDetailPage.ORDER_INVENTORY
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_INVENTORY)
                }
            }




            // Orders of type 103 get the files, job card, estimate, surveyor bill and customer
            // bill tabs, in that order, without any fleet checks.
            if (om.orderType == 103) {
                val customerBillFragment = FragmentFactory.fragment("ORDER_FILES", bundle)
                if (customerBillFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        customerBillFragment,
                        AppENUM.OrderDetailPage.ORDER_FILES
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_FILES)
                }

                val jobCardFragment = FragmentFactory.fragment("ORDER_JOB_CARD", bundle)
                if (jobCardFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        jobCardFragment,
                        AppENUM.OrderDetailPage.ORDER_JOB_CARD
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_JOB_CARD)
                }

                val orderEstimateFragment =
                    FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                if (orderEstimateFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderEstimateFragment,
                        AppENUM.OrderDetailPage.ORDER_ESTIMATE
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                }
                val surveyorBillFragment =
                    FragmentFactory.fragment("ORDER_SURVEYOR_BILL", bundle)
                if (surveyorBillFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        surveyorBillFragment,
                        AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL)
                }

                val customerBillFragment1 =
                    FragmentFactory.fragment("ORDER_CUSTOMER_BILL", bundle)
                if (customerBillFragment1 != null) {
                    orderDetailsPagerAdapter.addFragment(
                        customerBillFragment1,
                        AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL)
                }
            } else {
                // This is the same condition as the inventory check, negated, so listed fleets get
                // neither inventory nor job card. A null jobCardOrderModel matches no fleet and
                // gets the job card tab.
                if (!((jobCardOrderModel?.fleetlList?.fleetType?.equals(
                        "0",
                        true
                    ) == true
                            && jobCardOrderModel?.fleetId == "73")
                            || jobCardOrderModel?.fleetId == "74" || jobCardOrderModel?.fleetId == "94"
                            || jobCardOrderModel?.fleetId == "96" || jobCardOrderModel?.fleetId == "97"
                            || jobCardOrderModel?.fleetId == "98" || jobCardOrderModel?.fleetId == "298"
                            || jobCardOrderModel?.fleetId == "299" || jobCardOrderModel?.fleetId == "300" ||
                            jobCardOrderModel?.fleetId == "301" || jobCardOrderModel?.fleetId == "302" || jobCardOrderModel?.fleetId == "303")
                ) {
                    val jobCardFragment = FragmentFactory.fragment("ORDER_JOB_CARD", bundle)
                    if (jobCardFragment != null) {
                        orderDetailsPagerAdapter.addFragment(
                            jobCardFragment,
                            AppENUM.OrderDetailPage.ORDER_JOB_CARD
                        )
                        tabTitles.add(AppENUM.OrderDetailPage.ORDER_JOB_CARD)
                    }
                }



                // Unlike the two checks above, fleet 73 matches here without the fleet type test.
                // A fleet-73 order with a fleet type other than "0" therefore gets the job card
                // tab and this estimate tab.
                if (jobCardOrderModel?.fleetId == "73" || jobCardOrderModel?.fleetId == "74" || jobCardOrderModel?.fleetId == "94"
                    || jobCardOrderModel?.fleetId == "96" || jobCardOrderModel?.fleetId == "97"
                    || jobCardOrderModel?.fleetId == "98" || jobCardOrderModel?.fleetId == "298"
                    || jobCardOrderModel?.fleetId == "299" || jobCardOrderModel?.fleetId == "300" ||
                    jobCardOrderModel?.fleetId == "301" || jobCardOrderModel?.fleetId == "302" || jobCardOrderModel?.fleetId == "303"
                ) {
                    val orderEstimateFragment =
                        FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                    if (orderEstimateFragment != null) {
                        orderDetailsPagerAdapter.addFragment(
                            orderEstimateFragment,
                            AppENUM.OrderDetailPage.ORDER_ESTIMATE
                        )
                        tabTitles.add(AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                    }

                } else if (jobCardOrderModel?.job_card_sent == 1 && !userType.equals(
                        "Fleet Manager",
                        true
                    ) && !userType.equals("Fleet Operator", true)
                ) {
                    val orderEstimateFragment =
                        FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                    if (orderEstimateFragment != null) {
                        orderDetailsPagerAdapter.addFragment(
                            orderEstimateFragment,
                            AppENUM.OrderDetailPage.ORDER_ESTIMATE
                        )
                        tabTitles.add(AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                    }
                }
            }

            val healthCardFragment =
                FragmentFactory.fragment("HEALTH_CARD_FRAGMENT", bundle)
            // When jobCardOrderModel is null, all three order checks pass and the health card is
            // shown. Only a display flag of exactly "0" hides it.
            if (healthCardFragment != null && !jobCardOrderModel?.orderTypeName.equals(
                    AppENUM.LEAD_TYPE_ACCESSORIES,
                    true
                ) && jobCardOrderModel?.orderType != AppENUM.ACCESSORIES_TYPE && jobCardOrderModel?.health_card_display != "0"
            ) {
                orderDetailsPagerAdapter.addFragment(
                    healthCardFragment,
                    AppENUM.OrderDetailPage.HEALTH_CARD
                )
                tabTitles.add(AppENUM.OrderDetailPage.HEALTH_CARD)
            }



            // A null fleetType counts as not "0" here and shows the payment tab. Operation/Garage
            // users see payment only for non-103 orders whose orderOf is "Garage", ignoring case.
            if (!userType.equals("Operation/Garage", true) &&
                (om.fleetType != "0" || om.orderType == 103)
            ) {
                val paymentFragment = FragmentFactory.fragment("ORDER_PAYMENT", bundle)
                if (paymentFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        paymentFragment,
                        AppENUM.OrderDetailPage.ORDER_PAYMENT
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_PAYMENT)
                }
            } else if (userType.equals("Operation/Garage", true) && om.orderOf.equals(
                    "Garage",
                    true
                ) && om.orderType != 103
            ) {
                val paymentFragment2 = FragmentFactory.fragment("ORDER_PAYMENT", bundle)
                if (paymentFragment2 != null) {
                    orderDetailsPagerAdapter.addFragment(
                        paymentFragment2,
                        AppENUM.OrderDetailPage.ORDER_PAYMENT
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_PAYMENT)
                }
            }

            // This user type comes from shared preferences, not from the userType field used
            // above. A missing value is treated as not CR, so the history tab is added.
            val prefUserType = getViewModel().getStringSharedPreference("user_type")
            if (!(prefUserType
                    ?: "").equals(
                    "CR",
                    true
                )
            ) {
                val orderHistoryFragment = FragmentFactory.fragment(
                    "ORDER_HISTORY",
                    bundle
                )
                if (orderHistoryFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderHistoryFragment,
                        AppENUM.OrderDetailPage.ORDER_HISTORY
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_HISTORY)
                }
            }

            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter =
                orderDetailsPagerAdapter
            findViewById<TabLayout>(R.id.orderDetailTabs).setupWithViewPager(
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager)
            )
            // tabCount is read after setupWithViewPager, so it equals the number of pages added
            // above. A limit of count - 1 keeps every page alive; for example, 7 tabs give a limit
            // of 6. With a single tab this yields 0, which ViewPager raises to its minimum of 1.
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).offscreenPageLimit =
                findViewById<TabLayout>(R.id.orderDetailTabs).tabCount - 1
            val openTab = intent.extras?.getString("open")
            val buttonState = intent.extras?.getString("type")
            if (openTab == AppENUM.OrderDetailPage.ORDER_PAYMENT) {
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.VISIBLE
                if (!(prefUserType
                        ?: "").equals(
                        "CR",
                        true
                    )
                ) {
                    // This index assumes the payment tab is second to last, with only the history
                    // tab after it. Example: 7 tabs with history last puts payment at 5. CR users
                    // get no history tab, so payment is last and the index is size - 1. If no
                    // payment tab was added, the index lands on whichever tab sits there.
                    findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem =
                        tabTitles.size - 2
                } else {
                    findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem =
                        tabTitles.size - 1
                }

                findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                // Fleet type "0", ignoring case, labels the button as delivered; any other or null
                // value labels it complete.
                if (jobCardOrderModel?.fleetlList?.fleetType?.equals("0", true) == true) {
                    findViewById<AppCompatTextView>(R.id.btnTwo).text =
                        getString(R.string.delivered)
                } else {
                    findViewById<AppCompatTextView>(R.id.btnTwo).text =
                        getString(R.string.complete)
                }
            } else if (openTab == AppENUM.OrderDetailPage.ORDER_JOB_CARD) {
                // Index 3 is a fixed position, not looked up in tabTitles. It reaches the job card
                // only when exactly three tabs were added before it.
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 3
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.VISIBLE
                findViewById<ImageButton>(R.id.menuItem).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                changeButtonAccordingToJobCard()
            } else if (openTab == AppENUM.OrderDetailPage.ORDER_ESTIMATE) {
                // Index 4 is fixed the same way and reaches the estimate only when four tabs come
                // before it.
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
                findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.menuItem).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btnTwo).text =
                    getString(R.string.send_estimate_to_customer)
                checkEstimateSendOrApp(
                    om?.sendEstimateEnabled,
                    om?.sendEstimateToCST,
                    om?.estimateApproved
                )
                // State "26" opens the GST/IGST update screen over the pager in fragmentContainer.
                // That screen is built from jobCardOrderModel, not om, through a new bundle that
                // shadows the shared one.
                if (buttonState != null) {
                    when (buttonState) {
                        "26" -> {
                            // This local bundle is separate from the one handed to the tabs, so
                            // its keys do not reach them.
                            val bundle = Bundle()
                            bundle.putParcelable("order_model", jobCardOrderModel)
                            bundle.putBoolean("is_from_bill_screen", false)

                            val fragment =
                                FragmentFactory.fragment("ORDER_GST_IGST_UPDATE", bundle)
                            FragmentTransactionUtil.addFragmentUtil(
                                this,
                                fragment,
                                true,
                                R.id.fragmentContainer
                            )
                        }
                    }
                }

            }
            // This runs once for the first page with isFirstFragment = true. Later tab changes
            // call checkVisibility without that flag.
            checkVisibility(
                findViewById<AppCompatTextView>(R.id.btnOne),
                isSecondButton = false,
                isOrderDisabled = true,
                isFirstFragment = true
            )
            // This listener is registered after currentItem was set from the intent, so that first
            // programmatic selection never reaches it. That is why the "open" branches above set
            // the buttons by hand. A new listener is added on every call of this method.
            findViewById<TabLayout>(R.id.orderDetailTabs).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The tab is matched by its displayed text, so each title here must equal the
                    // title given to addFragment for that page.
                    if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_SUMMERY) {
                        findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                            View.GONE
                        findViewById<ImageButton>(R.id.menuItem).visibility = View.GONE
                        // Only status 90 triggers completeOrderOnOrderSummery when the summary tab
                        // is selected.
                        if (jobCardOrderModel?.statusId == 90) {
                            completeOrderOnOrderSummery()
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                            View.VISIBLE
                        findViewById<ImageButton>(R.id.menuItem).visibility = View.VISIBLE
                    }
                    // moreOptions is hidden before the per-tab branches run; only the estimate,
                    // and the payment tab for CR or Cluster CR users, show it again.
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                    if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_SUMMERY) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_DETAIL) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        checkDuplicateOption()
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = true,
                            isFirstFragment = true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_INVENTORY) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = true
                        )
                        // btnTwo ends up hidden in all three branches. The 101 branch also sets
                        // its text so the label is ready if another path shows it.
                        if (prefUserType.equals("Operation/Garage", true) && om?.orderOf == "Cyvirel") {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility =
                                View.GONE

                        } else if (om.orderType == 101) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE

                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.at_workshop)
                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        }
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_JOB_CARD) {
                        changeButtonAccordingToJobCard()

                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_ESTIMATE) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.text_1_update)
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                        checkB2BVisibilityInOrderEstimate(findViewById<AppCompatTextView>(R.id.btnTwo))
                        if (om.orderType == 103) {

                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.text_generate_bill)
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1.0F
                            findViewById<AppCompatTextView>(R.id.btnOne).text =
                                getString(R.string.update)
                        } else {
                            if (jobCardOrderModel?.fleetlList?.fleetType.equals(
                                    "0",
                                    true
                                )
                            ) {
                                findViewById<AppCompatTextView>(R.id.btnOne).text =
                                    getString(R.string.update)
                            } else {
                                findViewById<AppCompatTextView>(R.id.btnOne).text =
                                    getString(R.string.text_1_update)

                            }
                            checkEstimateSendOrApp(
                                om?.sendEstimateEnabled,
                                om?.sendEstimateToCST,
                                om?.estimateApproved
                            )

                        }

                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_FILES) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                        // The last assignment wins, so moreOptions stays hidden on the customer
                        // bill tab.
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE

                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                        if (prefUserType.equals("Operation/Garage", true)) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE

                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.delivered)
                        }

                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_PAYMENT) {
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                        // Only the exact values "CR" and "Cluster CR" show moreOptions here; this
                        // comparison is case sensitive, unlike the CR check above.
                        if (prefUserType == "CR" || prefUserType == "Cluster CR") {
                            findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                        }
                        if (jobCardOrderModel?.fleetlList?.fleetType.equals("0", true)) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.delivered)
                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.complete)
                        }
                        // While the bill is unsent, non-103 orders get a disabled,
                        // half-transparent button labelled to send the bill. 103 orders skip this
                        // and go through checkVisibility.
                        if (jobCardOrderModel?.billSend == 0 && jobCardOrderModel?.orderType != 103) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 0.5f
                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.text_send_bill)
                        } else {
                            checkVisibility(
                                findViewById<AppCompatTextView>(R.id.btnTwo),
                                isSecondButton = true,
                                isOrderDisabled = false
                            )
                        }
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_HISTORY) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.HEALTH_CARD) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<AppCompatTextView>(R.id.btnTwo).text =
                            getString(R.string.text_send_bill_to_customer)
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                        // The health card is the only tab that locks swiping. Every other branch
                        // turns it back on, so leaving the tab by tapping restores swiping.
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            false
                        )
                    } else {
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

            })

        }
    }

}
