/*
 * Lets Room keep a FleetDetails object in one text column by turning it into JSON and back with a
 * lazily created Gson.
 */
package cyvirel.executive.database.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cyvirel.executive.models.home.response.FleetDetails

class FleetDetailsConverter {
    private val gson: Gson by lazy {
        Gson()
    }

    @TypeConverter
    fun toFleetDetails(json: String?): FleetDetails? {
        // A null column value yields a null FleetDetails rather than an exception.
        val listType = object : TypeToken<FleetDetails>() {}.type
        return gson.fromJson(json, listType)
    }

    @TypeConverter
    fun fromFleetDetails(fleetDetails: FleetDetails?): String? {
        val listType = object : TypeToken<FleetDetails>() {}.type
        return gson.toJson(fleetDetails, listType)
    }
}
