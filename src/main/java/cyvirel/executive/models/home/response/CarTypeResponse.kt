/*
 * Holds one car type entry that Gson fills from JSON, Room stores in the car_type table and
 * Android passes as a Parcelable. Entries sort by a key built from brand, model and car type
 * names, and isCheck is a mutable selection flag.
 */
package cyvirel.executive.models.home.response

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName

import cyvirel.executive.database.converters.CarTypeConverter
import cyvirel.executive.models.createorder.Model
import cyvirel.executive.models.orders.response.OrderLeadBaseModel

import kotlinx.parcelize.Parcelize

/**
 * CarTypeConverter is registered so Room can store the nested object fields.
 */
@Entity(tableName = "car_type")
@TypeConverters(CarTypeConverter::class)
@Parcelize
data class CarTypeResponse(

    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    val id: Long?,

    @SerializedName("brand")
    val brand: Brand?,

    @SerializedName("brand_id")
    val brandId: Int? = 0,

    @SerializedName("car_type")
    val carType: CarType?,

    @SerializedName("created_at")
    val createdAt: String? = "",

    @SerializedName("model")
    val model: Model?,

    @SerializedName("model_id")
    val modelId: Int? = 0,

    @SerializedName("score")
    val score: Int? = 0,

    @SerializedName("status")
    val status: Int? = 0,

    @SerializedName("type_id")
    val typeId: Int? = 0,

    @SerializedName("updated_at")
    val updatedAt: String? = "",

    @SerializedName("isCheck")
    var isCheck: Boolean = false

) : OrderLeadBaseModel(), Parcelable, Comparable<CarTypeResponse> {

    override fun compareTo(other: CarTypeResponse): Int {
        // A null brand, model or name becomes the text "null" in the key, so the entry still
        // sorts.
        val source = "${brand?.name} ${this.model?.name} ${this.carType?.name}"
        val target =
            "${other.brand?.name} ${other.model?.name} ${other.carType?.name}"
        // String comparison is case-sensitive, so "BMW X5 SUV" sorts before "bmw X1 SUV".
        return source.compareTo(target)
    }
}
