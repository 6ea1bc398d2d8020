/*
 * Holds one coupon record parsed from a JSON response by Gson, with each property bound to its
 * snake_case JSON key through @SerializedName instead of its Kotlin name. The class has no
 * behaviour of its own: callers read the fields after deserialization and may reassign them, since
 * every property is a var.
 */
package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that field null. A property
 * typed Any? takes whatever Gson produces for the raw value, such as a Double for a JSON number or
 * a String for text, so callers must check its type before using it.
 */
data class PromoCouponCodeModel(
    @SerializedName("applicable_per_order")
    var applicablePerOrder: Int?,
    @SerializedName("bucket_value")
    var bucketValue: String?,
    @SerializedName("car_brand_id")
    var carBrandId: Any?,
    @SerializedName("car_fuel_id")
    var carFuelId: Any?,
    @SerializedName("car_model_id")
    var carModelId: Any?,
    @SerializedName("code")
    var code: String?,
    @SerializedName("coupon_frequency")
    var couponFrequency: Any?,
    @SerializedName("coupon_type")
    var couponType: String?,
    @SerializedName("created_at")
    var createdAt: Any?,
    @SerializedName("description")
    var description: Any?,
    @SerializedName("discount_on")
    var discountOn: String?,
    @SerializedName("discount_type")
    var discountType: String?,
    @SerializedName("display_name")
    var displayName: Any?,
    @SerializedName("end_time")
    var endTime: String?,
    @SerializedName("gm_num")
    var gmNum: String?,
    @SerializedName("is_display")
    var isDisplay: Int?,
    @SerializedName("lmt_per_user")
    var lmtPerUser: Int?,
    @SerializedName("location_id")
    var locationId: Any?,
    @SerializedName("max_discount_amount")
    var maxDiscountAmount: Int?,
    @SerializedName("minimum_order")
    var minimumOrder: Any?,
    @SerializedName("over_all_lmt")
    var overAllLmt: Int?,
    @SerializedName("overall_lmt_used")
    var overallLmtUsed: Int?,
    @SerializedName("package_ids")
    var packageIds: String?,
    @SerializedName("partner_id")
    var partnerId: Int?,
    @SerializedName("percentage")
    var percentage: Int?,
    @SerializedName("service_ids")
    var serviceIds: Any?,
    @SerializedName("service_type_id")
    var serviceTypeId: Int?,
    @SerializedName("start_time")
    var startTime: String?,
    @SerializedName("updated_at")
    var updatedAt: String?,
    @SerializedName("user_id")
    var userId: Any?
)
