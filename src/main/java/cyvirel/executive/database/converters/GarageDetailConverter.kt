package cyvirel.executive.database.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cyvirel.executive.api.response.SellerAddressModel

/**
 * Keeps a garage address (SellerAddressModel) in a JSON text column. Text that isn't valid JSON
 * for it makes Gson throw instead of returning null.
 */
class GarageDetailConverter {
    private val gson: Gson by lazy {
        Gson()
    }

    @TypeConverter
    fun toGarageDetail(json: String?): SellerAddressModel? {
        val listType = object : TypeToken<SellerAddressModel>() {}.type
        return gson.fromJson(json, listType)
    }

    @TypeConverter
    fun fromGarageDetails(garageDetail: SellerAddressModel?): String? {
        val listType = object : TypeToken<SellerAddressModel>() {}.type
        return gson.toJson(garageDetail, listType)
    }
}
