/*
 * Carries five reward or penalty settings, each an Int amount paired with a Boolean enabled flag.
 * Gson fills them through the snake_case SerializedName keys, and the object is passed between
 * components as a Parcelable. writeToParcel writes the ten fields in constructor order and
 * createFromParcel reads them back by position, so both must be changed together.
 */
package cyvirel.executive.fragments.views.delayReason

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GaWallet(
    @SerializedName("awesome_reward_amount")
    val awesomeRewardAmount: Int,
    @SerializedName("awesome_reward_enabled")
    val awesomeRewardEnabled: Boolean,
    @SerializedName("drop_penalty_amount")
    val dropPenaltyAmount: Int,
    @SerializedName("drop_penalty_enabled")
    val dropPenaltyEnabled: Boolean,
    @SerializedName("logo_penalty_amount")
    val logoPenaltyAmount: Int,
    @SerializedName("logo_penalty_enabled")
    val logoPenaltyEnabled: Boolean,
    @SerializedName("low_rating_amount")
    val lowRatingAmount: Int,
    @SerializedName("low_rating_enabled")
    val lowRatingEnabled: Boolean,
    @SerializedName("pickup_penalty_amount")
    val pickupPenaltyAmount: Int,
    @SerializedName("pickup_penalty_enabled")
    val pickupPenaltyEnabled: Boolean
): Parcelable {
    override fun describeContents(): Int {
        // Returns 0 because no field holds a file descriptor.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each amount is followed by its flag as 1 or 0, giving ten ints in total; for example, an
        // enabled drop penalty of 50 becomes the pair 50, 1.
        parcel.writeInt(awesomeRewardAmount)
        parcel.writeInt(if (awesomeRewardEnabled) 1 else 0)
        parcel.writeInt(dropPenaltyAmount)
        parcel.writeInt(if (dropPenaltyEnabled) 1 else 0)
        parcel.writeInt(logoPenaltyAmount)
        parcel.writeInt(if (logoPenaltyEnabled) 1 else 0)
        parcel.writeInt(lowRatingAmount)
        parcel.writeInt(if (lowRatingEnabled) 1 else 0)
        parcel.writeInt(pickupPenaltyAmount)
        parcel.writeInt(if (pickupPenaltyEnabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GaWallet>{
            override fun createFromParcel(parcel: Parcel): GaWallet {
                // Values are read by position only, as amount then flag five times, matching
                // writeToParcel. Every slot is an int, so if the read and write orders stopped
                // matching, values would land in the wrong fields with no error.
                return GaWallet(
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<GaWallet?> {
                // The framework calls this when unparceling arrays, and each entry starts as null.
                return arrayOfNulls(size)
            }

        }
    }
}
