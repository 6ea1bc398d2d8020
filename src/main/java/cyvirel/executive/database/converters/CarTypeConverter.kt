/*
 * Stores Brand, Model and CarType objects as JSON text so Room can keep each one in a single
 * column. Each to/from pair is the reverse of the other, and all six methods share one Gson
 * instance. A null JSON string read back gives a null object.
 */
package cyvirel.executive.database.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cyvirel.executive.models.home.response.Brand
import cyvirel.executive.models.home.response.CarType
import cyvirel.executive.models.createorder.Model

class CarTypeConverter {
    /**
     * Built on the first conversion and then reused by every method, so instances that are never
     * used never create a Gson.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    @TypeConverter
    fun toBrand(json: String?): Brand? {
        // The anonymous TypeToken subclass captures the target type at runtime; for a plain class
        // like Brand it resolves to that class.
        val listType = object : TypeToken<Brand>() {}.type
        return gson.fromJson(json, listType)
    }

    @TypeConverter
    fun fromBrand(brand: Brand?): String? {
        val listType = object : TypeToken<Brand>() {}.type
        // Passing the declared type makes Gson serialize by Brand's fields, not by the runtime
        // class of the argument.
        return gson.toJson(brand, listType)
    }

    @TypeConverter
    fun toModel(json: String?): Model? {
        val listType = object : TypeToken<Model>() {}.type
        return gson.fromJson(json, listType)
    }

    @TypeConverter
    fun fromModel(model: Model?): String? {
        val listType = object : TypeToken<Model>() {}.type
        return gson.toJson(model, listType)
    }

    @TypeConverter
    fun toCarType(json: String?): CarType? {
        val listType = object : TypeToken<CarType>() {}.type
        return gson.fromJson(json, listType)
    }

    @TypeConverter
    fun fromCarType(carType: CarType?): String? {
        val listType = object : TypeToken<CarType>() {}.type
        return gson.toJson(carType, listType)
    }
}
