/*
 * Models the link between a lead and an insurance company address, filled from JSON by Gson
 * through the serialized names and passed between Android components as a Parcelable. Writing and
 * reading both use the six strings in constructor order, so the two lists must change together.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LeadInsuranceCompany(
    @SerializedName("insurance_company_id")
    var insuranceCompanyId: String? = "",
    @SerializedName("insurance_address_id")
    var insuranceAddressId: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    @SerializedName("lead_id")
    var leadId: String? = "",
    @SerializedName("slave_oid")
    var slaveOid: String? = "",
) : Parcelable {

    /**
     * A null field is written as null and read back as null, so empty-string defaults are not
     * restored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(insuranceCompanyId)
        parcel.writeString(insuranceAddressId)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(leadId)
        parcel.writeString(slaveOid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LeadInsuranceCompany> {
            override fun createFromParcel(parcel: Parcel): LeadInsuranceCompany {
                // Reads are positional, so the first string goes to insuranceCompanyId and the
                // last to slaveOid.
                return LeadInsuranceCompany(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<LeadInsuranceCompany?> {
                return arrayOfNulls(size)
            }
        }
    }
}
