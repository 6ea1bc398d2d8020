/*
 * Holds one insurance company record that Gson maps from JSON, Room stores in
 * insurance_company_data keyed by id, and Android parcels between components. Parcel writes and
 * reads follow the same field order, with tieUp carried behind a presence flag. compareTo orders
 * companies by name, ignoring case.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "insurance_company_data")
data class InsuranceCompany(
        @PrimaryKey
        @SerializedName("id")
        var id: Long,
        @SerializedName("company_name")
        val companyName: String? = "",
        @SerializedName("created_at")
        val createdAt: String? = "",
        @SerializedName("tie_up")
        val tieUp: Int? = 0,
        @SerializedName("updated_at")
        val updatedAt: String? = "") : Parcelable, Comparable<InsuranceCompany> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(companyName)
        parcel.writeString(createdAt)
        // A nullable tieUp is written as a presence flag followed by the value
        parcel.writeInt(if (tieUp==null) 0 else {parcel.writeInt(1)
            tieUp!!.toInt()})

        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Uses the same case-insensitive ordering as brokers, keyed on companyName.
     */
    override fun compareTo(other: InsuranceCompany): Int {
        return companyName!!.toLowerCase().compareTo(other.companyName!!.toLowerCase());
    }

    companion object CREATOR : Parcelable.Creator<InsuranceCompany> {
        override fun createFromParcel(parcel: Parcel): InsuranceCompany {
            return InsuranceCompany(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null
                else  parcel.readInt()!!,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<InsuranceCompany?> {
            return arrayOfNulls(size)
        }
    }


}
