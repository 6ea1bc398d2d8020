/*
 * Holds one set of reconciliation figures, as read from JSON, for a single garage, month and year.
 * Gson fills it: each property takes its value from the JSON key in its @SerializedName, so the
 * wire format depends only on those strings and a property can be renamed without changing it. The
 * class has no methods and no shared state. Any sums or net amounts arrive already computed in the
 * payload rather than being worked out here.
 */
package cyvirel.executive.fragments.views.raiserecon

import com.google.gson.annotations.SerializedName

/**
 * Kotlin generates equals, hashCode, toString and copy over all of these properties, including the
 * lists, so two instances are equal only when every figure and id list matches. Several
 * parameters, such as completedOrdersCount and garageName, have no default, so Kotlin creates no
 * no-argument constructor. Gson therefore builds the object without calling this constructor, and
 * the declared defaults are never applied. An absent key leaves a reference-typed property null,
 * even one declared non-null, and leaves an Int, Double or Boolean property at 0 or false. A JSON
 * number with a fraction, such as 12.5, fails to parse into an Int property like month or
 * inventoryGiven. Elements of the List<Any> properties come back in Gson's generic forms, for
 * example numbers as Double, so 7 becomes 7.0. A String property such as razorpayAmount also
 * accepts a bare JSON number and stores its text.
 */
data class ReconDataModel constructor(
    @SerializedName("sales_transaction_count")
    val salesTransactionCount: Int? = 0,
    @SerializedName("returned_transaction_count")
    val returnedTransactionCount: Double? = 0.0,
    @SerializedName("amount_of_spares_sold")
    val amount_of_spares_sold: Double? = 0.0,
    @SerializedName("amount_of_spares_returned")
    val amount_of_spares_returned: Double? = 0.0,
    @SerializedName("credit_given_in_advance")
    val credit_given_in_advance: Double? = 0.0,
    @SerializedName("opening_balance_amount")
    val opening_balance_amount: Double? = 0.0,
    @SerializedName("net_payable_by_gom")
    val net_payable_by_gom: Double? = 0.0,
    @SerializedName("request_raised")
    val request_raised: Boolean = false,
    @SerializedName("approved_by_finance_count")
    val approvedByFinanceCount: Int? = 0,
    @SerializedName("awesome_rating_reward")
    val awesomeRatingReward: Double? = 0.0,
    @SerializedName("drop_otp_penalty")
    val dropOtpPenalty: Double? = 0.0,
    @SerializedName("drop_otp_reward")
    val dropOTPReward: Double? = 0.0,
    @SerializedName("collected_by_gom")
    val collectedByGom: Double? = 0.0,
    @SerializedName("collected_by_workshop")
    val collectedByWorkshop: Double? = 0.0,
    @SerializedName("completed_orders_count")
    val completedOrdersCount: Int,
    @SerializedName("credit_limit")
    val creditLimit: Double? = 0.0,
    @SerializedName("last_month_recon_credit")
    val lastMonthRecon: Double? = 0.0,
    @SerializedName("credit_limit_2")
    val creditLimit2: Double? = 0.0,
    @SerializedName("credit_used")
    val creditUsed: Double? = 0.0,
    @SerializedName("delivery_delay_penalty")
    val deliveryDelayPenalty: Double? = 0.0,
    @SerializedName("discount_bb_garage")
    val discountBbGarage: Double? = 0.0,
    @SerializedName("miles_discount_bb_garage")
    val milesDiscountBBGarage: Double? = 0.0,
    @SerializedName("miles_discount_bb_cyvirel")
    val milesDiscountBBCyviRel: Double? = 0.0,
    @SerializedName("discount_bb_gom")
    val discountBbGom: Double? = 0.0,
    @SerializedName("free_sos_items_amount")
    val freeSos: Double? = 0.0,
    @SerializedName("total_app_by_fin_orders")
    val total_app_by_fin_orders: Double? = 0.0,

    @SerializedName("retail_app_by_fin_orders")
    val retail_app_by_fin_orders: Double? = 0.0,

    @SerializedName("ins_app_by_fin_orders")
    val ins_app_by_fin_orders: Double? = 0.0,

    @SerializedName("final_recon_amount")
    val finalReconAmount: Double? = 0.0,

    @SerializedName("final_recon_amount_with_ins")
    val finalReconAmountWithIns: Double? = 0.0,


    @SerializedName("ga_wallet_txn_ids")
    val gaWalletTxnIds: List<String>,
    @SerializedName("garage_id")
    val garageId: Int,
    @SerializedName("garage_name")
    val garageName: String,
    @SerializedName("garage_recon_amt_wallet_per")
    val garageReconAmtWalletPer: Double? = 0.0,
    @SerializedName("garage_self_and_gom_ins_orders_spares_orders_ids")
    val garageSelfAndGomInsOrdersSparesOrdersIds: List<Any>,
    @SerializedName("garage_self_orders_spares_dis_supplied_by_gomech")
    val garageSelfOrdersSparesDisSuppliedByGomech: Int,
    @SerializedName("garage_self_orders_spares_supplied_by_gomech")
    val garageSelfOrdersSparesSuppliedByGomech: Int,
    @SerializedName("garage_share")
    val garageShare: Double? = 0.0,
    @SerializedName("gom_share")
    val gomShare: Double? = 0.0,
    @SerializedName("ins_approved_by_finance_count")
    val insApprovedByFinanceCount: Int,
    @SerializedName("ins_cash_garage")
    val insCashGarage: Int,
    @SerializedName("ins_gmv_garage_code")
    val insGmvGarageCode: Double? = 0.0,
    @SerializedName("ins_gmv_gom_code")
    val insGmvGomCode: Int,
    @SerializedName("ins_order_ids")
    val insOrderIds: List<Any>,
    @SerializedName("ins_spares_dis_supplied_by_gomech")
    val insSparesDisSuppliedByGomech: Int,
    @SerializedName("ins_spares_given_garage_code")
    val insSparesGivenGarageCode: Int,
    @SerializedName("ins_spares_given_gom_code")
    val insSparesGivenGomCode: Int,
    @SerializedName("ins_total_comm_garage_code")
    val insTotalCommGarageCode: Double? = 0.0,
    @SerializedName("ins_total_earning")
    val ins_total_earning: Double = 0.0,
    @SerializedName("ins_total_comm_gom_code")
    val insTotalCommGomCode: Double =0.0,
    @SerializedName("insurance_recon_amount")
    val insuranceReconAmount: Double = 0.0,
    @SerializedName("inventory_given")
    val inventoryGiven: Int,
    @SerializedName("low_rating_penalty")
    val lowRatingPenalty: Double? = 0.0,
    @SerializedName("mobil_amount")
    val mobilAmount: Double? = 0.0,
    @SerializedName("mobil_order_ids")
    val mobilOrderIds: List<String>,
    @SerializedName("mobil_return_amount")
    val mobilReturnAmount: Int,
    @SerializedName("month")
    val month: Int,
    @SerializedName("order_ids")
    val orderIds: List<String>,
    @SerializedName("orders_refunded_amount")
    val ordersRefundedAmount: Int,
    @SerializedName("paid_by_customer")
    val paidByCustomer: Double? = 0.0,
    @SerializedName("pending_orders_count")
    val pendingOrdersCount: Int,
    @SerializedName("pickup_delay_penalty")
    val pickupDelayPenalty: Double? = 0.0,
    @SerializedName("razorpay_amount")
    val razorpayAmount: String,
    @SerializedName("razorpay_fees")
    val razorpayFees: String,
    @SerializedName("razorpay_fees_bb_by_garage")
    val razorpayFeesBbByGarage: Double,
    @SerializedName("razorpay_fees_bb_by_gom")
    val razorpayFeesBbByGom: Double,
    @SerializedName("recon_amount")
    val reconAmount: Double? = 0.0,

    @SerializedName("recon_mode")
    val reconMode: String,
    @SerializedName("retail_comm_earning")
    val retailCommEarning: Double,
    @SerializedName("retail_final_recon_amount_with_credit_limit")
    val retailFinalReconAmountWithCreditLimit: Double,
    @SerializedName("retail_gmv")
    val retailGmv: String = "",
    @SerializedName("retail_ins_both_order_ids")
    val retailInsBothOrderIds: List<String>,
    @SerializedName("retail_take_rate")
    val retailTakeRate: String,
    @SerializedName("retail_wallet")
    val retailWallet: Double,
    @SerializedName("slab_applied")
    val slabApplied: String,
    @SerializedName("spare_order_ids")
    val spareOrderIds: List<String>,
    @SerializedName("spares_amt_purchased")
    val sparesAmtPurchased: Double,

    @SerializedName("ins_spares_amt_purchased")
    val ins_spares_amt_purchased: Double,

    @SerializedName("retail_spares_amt_purchased")
    val retail_spares_amt_purchased: Double,

    @SerializedName("spares_return_amount")
    val sparesReturnAmount: Double,

    @SerializedName("escalation_penalty")
    val escalation_penalty: Double,

    @SerializedName("ins_discount_bb_garage")
    val ins_discount_bb_garage: Double,

    @SerializedName("ins_discount_bb_gom")
    val ins_discount_bb_gom: Double,

    @SerializedName("ins_collected_by_garage")
    val ins_collected_by_garage: Double,

    @SerializedName("ins_collected_by_gom")
    val ins_collected_by_gom: Double,


    @SerializedName("t_shirt_penalty")
    val tShirtPenalty: Double,

    @SerializedName("total_discount_given")
    val totalDiscountGiven: Double,

    @SerializedName("total_penalty")
    val totalPenalty: Double,

    @SerializedName("total_returned_items")
    val totalReturnedItems: Int,

    @SerializedName("total_reward")
    val totalReward: Double? = 0.0,

    @SerializedName("total_spares_orders_ids")
    val totalSparesOrdersIds: List<String>,

    @SerializedName("wallet_carry_forward")
    val walletCarryForward: Double? = 0.0,

    @SerializedName("year")
    val year: Int
)
