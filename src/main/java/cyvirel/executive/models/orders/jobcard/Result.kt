package cyvirel.executive.models.orders.jobcard

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The registration certificate details found for a registration number (CarInfo.result).
 */
@Parcelize
data class Result(
    @SerializedName("rc_vch_catg")
    val rcVchCatg: String? = "",
    @SerializedName("rc_manu_month_yr")
    val rcManuMonthYr: String? = "",
    @SerializedName("rc_chasi_no")
    val rcChasiNo: String? = "",
    @SerializedName("rc_eng_no")
    val rcEngNo: String? = "",
    @SerializedName("rc_cubic_cap")
    val rcCubicCap: String? = "",
    @SerializedName("rc_wheelbase")
    val rcWheelbase: String? = "",
    @SerializedName("rc_insurance_comp")
    val rcInsuranceComp: String? = "",
    @SerializedName("rc_insurance_policy_no")
    val rcInsurancePolicyNo: String? = "",
    @SerializedName("rc_insurance_upto")
    val rcInsuranceUpto: String? = "",
    @SerializedName("rc_permit_valid_upto")
    val rcPermitValidUpto: String? = "",
    @SerializedName("rc_pucc_no")
    val rcPuccNo: String? = "",
    @SerializedName("rc_pucc_upto")
    val rcPuccUpto: String? = ""
) : Parcelable
