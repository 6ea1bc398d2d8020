/*
 * Gson model that pairs one car and one user, read from the car and user JSON keys.
 */
package cyvirel.executive.models.createorder

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.Car

data class SaveUserAndCar(
    @SerializedName("car")
    val car: Car,
    @SerializedName("user")
    val user: UserObj
)
