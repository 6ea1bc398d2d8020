/*
 * A metric entry with a display name, a value kept as text and an integer key, parsed by Gson and
 * made Parcelable so a list of entries can be passed in fragment arguments.
 */
package cyvirel.executive.fragments.views.newdashboard.clustermetrics

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClusterDataMetrics(@SerializedName("name")val name: String,
                              @SerializedName("value")val value: String,
                              @SerializedName("key")val key: Int):Parcelable {

    /**
     * ClusterMetricsAdapter uses the key to pick a tile's colours and background.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeInt(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClusterDataMetrics> {
        override fun createFromParcel(parcel: Parcel): ClusterDataMetrics {
            // The !! assertions throw NullPointerException if name or value was written as null,
            // and Gson can leave non-null Kotlin fields null when a JSON key is missing.
            return ClusterDataMetrics(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<ClusterDataMetrics?> {
            return arrayOfNulls(size)
        }
    }
}
