package cyvirel.executive.models.home.response

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * An address of an insurance company (or of Cyvirel itself) with its GSTIN, as the address lists
 * return it. cityId is the location the address belongs to.
 */
@Entity(tableName = "insurance_company_address_data")
@Parcelize
data class InsuranceCompanyAddress(
    @PrimaryKey
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("address_1")
    var address1: String? = "",
    @SerializedName("address_2")
    var address2: String? = "",
    @SerializedName("city")
    var city: String? = "",
    @SerializedName("state")
    var state: String? = "",
    @SerializedName("gstin")
    var gstin: String? = "",
    @ColumnInfo(name = "cityId")
    @SerializedName("city_id")
    var cityId: Int? = 0
) : Parcelable
