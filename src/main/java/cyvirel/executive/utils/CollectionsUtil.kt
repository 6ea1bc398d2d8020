/*
 * Case-insensitive substring filters over lists of fleets, garages, users and car types. Each
 * function walks its input once and copies matching items, in their original order, into a new
 * list. The input list is left unchanged. An item is added at most once, even when several of its
 * fields match.
 */
package cyvirel.executive.utils

import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.UserDetail

object CollectionsUtil {
    fun filterFleets(
        filterString: String,
        fleetList: ArrayList<FleetDetails>
    ): ArrayList<FleetDetails> {
        val tempList = arrayListOf<FleetDetails>()
        fleetList.forEach {
            // Matching ignores case, so "ab" matches a name "Abc". Location is only checked when
            // the name misses. An empty filter matches every fleet, because every non-null name
            // contains it.
            if (it.name.contains(filterString, true)) {
                tempList.add(it)
            } else {
                // A null location gives null == true, which is false, so it counts as a miss.
                if (it.location?.contains(filterString, true) == true) {
                    tempList.add(it)
                }
            }
        }
        return tempList
    }

    fun filterGarage(
        filterString: String,
        garageList: ArrayList<GarageDetails>
    ): ArrayList<GarageDetails> {
        val tempList = arrayListOf<GarageDetails>()
        garageList.forEach {
            // An empty filter still skips garages whose name and location are both null.
            if (it.name?.contains(filterString, true) == true) {
                tempList.add(it)
            } else {
                if (it.location?.contains(filterString, true) == true) {
                    tempList.add(it)
                }
            }
        }
        return tempList
    }

    fun filterUserList(
        filterString: String,
        userList: ArrayList<UserDetail>
    ): ArrayList<UserDetail> {
        val tempList = arrayListOf<UserDetail>()
        userList.forEach {
            // Only the name is searched, and a null name never matches.
            if (it.name?.contains(filterString, true) == true) {
                tempList.add(it)
            }
        }
        return tempList
    }

    fun filterCarList(
        filterString: String,
        carList: ArrayList<CarTypeResponse>
    ): ArrayList<CarTypeResponse> {
        val tempList = arrayListOf<CarTypeResponse>()
        carList.forEach {
            // A null brand, or a brand with a null name, is treated as a miss, and the model name
            // is tried next.
            if (it.brand?.name?.contains(filterString, true) == true) {
                tempList.add(it)
            } else {
                if (it.model?.name?.contains(filterString, true) == true) {
                    tempList.add(it)
                }
            }
        }
        return tempList
    }
}
